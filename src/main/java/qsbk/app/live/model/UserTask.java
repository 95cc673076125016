/*
 * Gson-mapped task record in which each annotated field accepts either a long or a short JSON key,
 * so both forms of a payload fill the same object. The nested TaskJump holds a type and url pair.
 * TaskStatus lists the int codes stored in status, and its convert turns a code into a localized
 * label through AppHelper string resources.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;

public class UserTask implements Serializable{

    /**
     * Gson writes the value name and also reads the alternate, e.g. {"no":"12"} and
     * {"issueNo":"12"} both set issueNo to "12".
     */
    @SerializedName(value = "issueNo", alternate = "no")
    public String issueNo;

    @SerializedName(value = "duration", alternate = "d")
    public long duration;

    @SerializedName(value = "type", alternate = "t")
    public int type;

    @SerializedName(value = "count", alternate = "c")
    public long count;

    @SerializedName(value = "needCount", alternate = "nc")
    public long needCount;

    @SerializedName(value = "pic", alternate = "p")
    public String pic;//本期图片
    @SerializedName(value = "desc", alternate = "de")
    public String desc;
    @SerializedName(value = "cycleType", alternate = "ct")
    public int cycleType;

    @SerializedName(value = "rewardPiece", alternate = "rp")
    public long rewardPiece;//碎片奖励

    @SerializedName(value = "rewardSilverBox", alternate = "rs")
    public long rewardSilverBox;//银宝箱奖励

    // 取值见 TaskStatus
    @SerializedName(value = "status", alternate = "s")
    public int status;

    /**
     * An inner class, so each instance is tied to an enclosing UserTask; only the url and type
     * keys are mapped.
     */
    public class TaskJump implements Serializable {

        @SerializedName(value = "type", alternate = "rt")
        public String type;

        @SerializedName(value = "url", alternate = "ru")
        public String url;
    }

    @SerializedName(value = "jump", alternate = "j")
    public TaskJump jump;

    /**
     * Has no annotation, so Gson reads and writes only the key "title".
     */
    public String title;



    public static class TaskStatus {

        public static final int UNDONE = 0;

        public static final int TODO = 1;

        public static final int DONE = 2;

        /**
         * FINISH is negative and lies outside the 0 to 2 range of the other codes.
         */
        public static final int FINISH = -1;

        /**
         * Any code other than the four constants yields an empty string, e.g. convert(3) returns
         * "".
         */
        public static String convert(int status) {
            String ret = "";
            switch (status) {
                case FINISH:
                    ret = AppHelper.getString(R.string.user_task_finish);
                    break;
                case UNDONE:
                    ret = AppHelper.getString(R.string.user_task_undone);
                    break;
                case TODO:
                    ret = AppHelper.getString(R.string.user_task_todo);
                    break;
                case DONE:
                    ret = AppHelper.getString(R.string.user_task_done);
                    break;
            }
            return ret;
        }
    }
}
