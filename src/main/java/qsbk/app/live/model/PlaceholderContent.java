package qsbk.app.live.model;

/**
 * 占位内容对象
 *
 */
public class PlaceholderContent extends LiveBaseContent {
}
