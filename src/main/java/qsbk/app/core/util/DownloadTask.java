/*
 * Holds the source URL, destination file path and caller tag that DownloadHelper.download turns
 * into a library task.
 */
package qsbk.app.core.util;

/**
 * 下载任务
 */

public class DownloadTask {

    public String url;
    public Object tag;
    public String path;


    public DownloadTask(String url, Object tag, String path){
        this.url=url;
        this.tag=tag;
        this.path=path;
    }

}
