/*
 * Doodle data: two ints, sw and sh, plus a list of DoodlePoint.
 */
package qsbk.app.live.model;

import java.util.List;

import qsbk.app.live.widget.doodle.DoodlePoint;

/**
 * 涂鸦数据
 */

public class DoodleData {
    public int sw;
    public int sh;
    public List<DoodlePoint> ps;
}
