package qsbk.app.core.model;

import java.util.List;

/**
 * Positions are measured within the canvas_size_w by canvas_size_h canvas; animate_meta holds the
 * frames.
 */
public class AnimationConfig {
	//画布宽度
	public int canvas_size_w;
	public int canvas_size_h;
	//头像圆心到左边的距离
	public float avatar_left;
	//头像圆心到顶部的距离
	public float avatar_top;
	//头像的size
	public int avatar_size;
	//用户名字体大小
	public int name_font_size;
	//用户名字体颜色
	public String name_font_color;
	//文字距离左边的px
	public float text_left;
	//文字距离顶部的px
	public float text_top;
	//文字字体大小
	public int font_size;
	//文字字体颜色
	public String font_color;
	//全屏画布
	public int canvas_full;
	//透明度的变化
	public float name_alpha;
	public float text_alpha;
	public float avatar_alpha;
	
	public List<AnimationFrame> animate_meta;
}
