/*
 * Collects pointer input. The pointer callbacks pass each event straight to MainMenu and Board and
 * remember the latest status and point. processMode later consumes that status once, raises tap or
 * select flags, and hit-tests the point against a table of touch rectangles. Softkey hits become
 * key codes queued via GameScreen.handleSoftKey, and key hits are queued directly. Selection
 * rectangles track a selection point. The table is emptied by clearEvents, which GameScreen.paint
 * calls every frame.
 */
package unnamed;

public final class TouchInput {
	public final static int POINTER_STATUS_NONE = 0, POINTER_STATUS_PRESSED = 1, POINTER_STATUS_DRAGGED = 2, POINTER_STATUS_RELEASED = 3;

	private static int mode, mX, mY, iPointerX, iPointerY;

	private static boolean bTap = false, bSelect = false;

	private static final int EVENT_ARRAY_LENGTH = 100;

	private static int eventCount;

	/**
	 * Each entry takes five ints: four read by GameUtil.rectContainsAt as the rectangle, then the
	 * event word; 100 ints hold twenty entries.
	 */
	private static int[] events = new int[EVENT_ARRAY_LENGTH];

	/**
	 * Type tags occupy the top byte, e.g. EVENT_TOUCHED_KEY | 35 is a key event with value 35.
	 */
	public static final int EVENT_TOUCHED_SOFTKEY =   1 << 24,
							EVENT_TOUCHED_AREA =      2 << 24,
							EVENT_TOUCHED_KEY =       4 << 24,
							EVENT_TOUCHED_SELECTION = 8 << 24;

	// low bits of an event hold its value, the high bits its type
	private static final int EVENT_TYPE_MASK = 0xffffff;

	/**
	 * -1 in both coordinates means nothing is selected.
	 */
	private static int iSelectionX = -1, iSelectionY = -1, iSelectedObject = -1;

	public final static void pointerPressed(int x, int y) {
		MainMenu.handlePointer(POINTER_STATUS_PRESSED, x, y);
		Board.handlePointer(x, y, POINTER_STATUS_PRESSED);
		mode = POINTER_STATUS_PRESSED;
		setTarget(x, y);
	}

	public final static void pointerReleased(int x, int y) {
		MainMenu.handlePointer(POINTER_STATUS_RELEASED, x, y);
		Board.handlePointer(x, y, POINTER_STATUS_RELEASED);
		mode = POINTER_STATUS_RELEASED;
		setTarget(x, y);
	}

	public final static void pointerDragged(int x, int y) {
		MainMenu.handlePointer(POINTER_STATUS_DRAGGED, x, y);
		Board.handlePointer(x, y, POINTER_STATUS_DRAGGED);
		mode = POINTER_STATUS_DRAGGED;
		setTarget(x, y);
	}

	private final static void setTarget(int x, int y) {
		iPointerX = x;
		iPointerY = y;
	}

	/**
	 * A release is consumed once, as it resets the mode to none. Pressed and dragged stay set, so
	 * each processMode call sees them again until the next pointer event.
	 */
	public final static int consumeMode() {
		int tmp;

		if ((tmp = mode) == POINTER_STATUS_PRESSED)
			bTap = true;

		if (tmp == POINTER_STATUS_RELEASED) {
			bSelect = true;
			clearMode();
		}

		return tmp;
	}

	public final static void clearMode() {
		mode = POINTER_STATUS_NONE;
	}

	public static boolean consumeTap() {
		boolean bTmp = bTap;
		bTap = false;
		return bTmp;
	}

	public static boolean consumeSelect() {
		boolean bTmp = bSelect;
		clearSelect();
		return bTmp;
	}

	public static void clearSelect() {
		bSelect = false;
	}

	private static int getTargetX() {
		return iPointerX;
	}

	public final static int getTargetY() {
		return iPointerY;
	}

	public final static void processMode() {
		int mode = consumeMode();
		handleMode(mode);
	}

	public static void resetSelection() {
		iSelectedObject = iSelectionX = iSelectionY = -1;
		clearEvents();
		clearMode();
	}

	private static void handleMode(int mode) {
		mX = getTargetX();
		mY = getTargetY();
		int iEvent = 0;

		switch (mode) {
			case POINTER_STATUS_NONE:
				mY = mX = -1;
				break;
			case POINTER_STATUS_PRESSED:
				// Board gets the touch here only while GameController reports state 5.
				if (GameController.getState() == 5) {
					Board.handleTouch(mX, mY, mode);
				}
				iEvent = findEvent(mX, mY, EVENT_TOUCHED_AREA);
				iEvent = 0;
				// A press starts a selection only when none is held.
				if ((iEvent = findEvent(mX, mY, EVENT_TOUCHED_SELECTION)) >= 0) {
					if (iSelectionX != -1 || iSelectionY != -1) {
						break;
					}
					iSelectionX = mX;
					iSelectionY = mY;
					iSelectedObject = iEvent;
				}
				break;
			case POINTER_STATUS_DRAGGED:
				if (GameController.getState() == 5) {
					Board.handleTouch(mX, mY, mode);
				}
				iEvent = findEvent(mX, mY, EVENT_TOUCHED_AREA);
				iEvent = 0;
				// While dragging over a selection rectangle, the stored selection point follows
				// the pointer.
				if ((iEvent = findEvent(mX, mY, EVENT_TOUCHED_SELECTION)) >= 0) {
					if (mY == iSelectionY && mX == iSelectionX) {
						break;
					} else {
						if (mY != iSelectionY) {
							iSelectionY = mY;
						}
						if (mX != iSelectionX) {
							iSelectionX = mX;
						}
					}
				}
				break;
			case POINTER_STATUS_RELEASED:
				if (GameController.getState() == 5) {
					Board.handleTouch(mX, mY, mode);
				}
				// Softkey values 1, 2 and 3 map to the slots for the first softkey, '*' and the
				// second softkey; any other value queues 0.
				if ((iEvent = findEvent(mX, mY, EVENT_TOUCHED_SOFTKEY)) > 0) {
					switch (iEvent) {
						case 1:
							iEvent = GameScreen.keyCodeAt(16);
							break;
						case 2:
							iEvent = GameScreen.keyCodeAt(19);
							break;
						case 3:
							iEvent = GameScreen.keyCodeAt(17);
							break;
						default:
							iEvent = 0;
					}
					GameScreen.handleSoftKey(iEvent);
					break;
				} // if
				iEvent = 0;
				// A release on a touch area is absorbed here, so key and selection rectangles are
				// not checked.
				if ((iEvent = findEvent(mX, mY, EVENT_TOUCHED_AREA)) >= 0) {
					break;
				}

				iEvent = 0;
				if ((iEvent = findEvent(mX, mY, EVENT_TOUCHED_KEY)) > 0) {
					GameScreen.handleSoftKey(iEvent);
					break;
				}

				iEvent = 0;
				if ((iEvent = findEvent(mX, mY, EVENT_TOUCHED_SELECTION)) >= 0) {
					// The selection is cleared unless one of its stored coordinates is exactly 0.
					if (iSelectionX != 0 && iSelectionY != 0) {
						iSelectedObject = iSelectionX = iSelectionY = -1;
					}
				}
				break;
		} // switch(mode)
		return;
	} // handleMode()

	public final static void clearEvents() {
		eventCount = 0;
	}

	private final static int findEvent(int x, int y, int eventType) {
		return findEventRect(x, y, eventType, null);
	}

	private final static int findEventRect(int x, int y, int eventType, int[] rect) {
		int result = -1;
		// Stops at the first rectangle containing the point. If that entry's type differs, the
		// result stays -1 even when a later entry would match. An eventType of 0 accepts any type.
		for (int i = 0, j = 0; i < eventCount; ++i, j += 5) {
			if (!GameUtil.rectContainsAt(events, j, x, y)) {
				continue;
			}
			int e = events[j + 4];

			if (eventType == 0 || (e & ~EVENT_TYPE_MASK) == eventType) {
				result = e & EVENT_TYPE_MASK;
				if (rect != null) {
					rect[0] = events[j + 0];
					rect[1] = events[j + 1];
					rect[2] = events[j + 2];
					rect[3] = events[j + 3];
				}
			}
			break;
		} // for i
		return result;
	} // findEvent()

}
