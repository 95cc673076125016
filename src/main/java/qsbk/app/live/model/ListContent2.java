package qsbk.app.live.model;

public class ListContent2 extends LiveBaseContent{

    /**
     * i is a string here, unlike the long ids elsewhere.
     */
    public String i;
    public int c;
    public long r;

}
