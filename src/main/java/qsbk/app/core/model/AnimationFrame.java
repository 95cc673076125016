/*
 * Holds one animation frame's load order, rect, position and alpha.
 */
package qsbk.app.core.model;

public class AnimationFrame {
	//加载所用的节点顺序
	public int index;
	public String rect;
	public float t;
	public float l;
	public float alpha;
}
