/*
 * Holds one purchasable item whose price pr and reward string mv combine into an amount.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

public class PurchaseItem {
    public long cn;
    public float pr;
    public String le;
    public String pu;

    public String mv;
    public String[] so;
    public long pd;
    public String sod;

    public String cd;
    public String ct;
    public long ce;

    public int fc;

    public long getId() {
        return pd;
    }

    public String getReward() {
        return mv;
    }

    public float getPrice(){
        return pr;
    }

    /**
     * An empty or unparsable mv yields 0, after printing the stack trace.
     */
    public float getRewardFloat(){
        if(!TextUtils.isEmpty(mv)){
            try{
                return Float.parseFloat(mv);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return 0.0F;
    }

    public long getAmount(){
        // The cast truncates before scaling: pr 6.0 and mv 0.5 give 6.5, then 6, then 60.
        return (long) (pr + getRewardFloat()) * 10L;
    }
}
