/*
 * Declares two constant single-element int arrays as interface fields.
 */
package unnamed;

public interface Settings {
	static final int slotOne[] = {176};
	static final int slotTwo[] = {220};
}
