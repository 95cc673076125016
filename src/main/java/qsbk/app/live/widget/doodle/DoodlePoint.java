package qsbk.app.live.widget.doodle;

/**
 * 涂鸦礼物的一个点，坐标相对于 DoodleData 的 sw×sh 画布。
 */
public class DoodlePoint {
    public float x;
    public float y;
}
