package unnamed;

public final class Gem {
  public byte kind = -1;
  public int  value; 
  public int  count = 0;

  public Gem() {
    value = 0;
  }

  /* weight of the gem's kind; kinds not listed weigh 1 */
  public final int weightOfKind() {
    switch(this.kind)
    {
      case 5:
        return 8;

      case 6:
        return 2;

      case 7:
        return 3;

      case 8:
        return 11;

      case 9:
        return 4;

      default:
        return 1;
    }
  }
}
