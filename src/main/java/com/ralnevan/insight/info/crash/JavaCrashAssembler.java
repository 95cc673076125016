/*
 * Extends the base assembly for JAVA crashes. After the base fills crashData, it adds fixed
 * app_count and magic_tag fields and common info. It then builds a CrashDataBuilder from the
 * common params, settings params and user id, attaches it, and passes both to
 * CrashUploader.fillCrashData.
 */
package com.ralnevan.insight.info.crash;

import android.content.Context;

import com.ralnevan.insight.CrashType;
import com.ralnevan.insight.CrashData;
import com.ralnevan.insight.CrashDataBuilder;
import com.ralnevan.insight.InsightCore;
import com.ralnevan.insight.util.CrashUploader;

/**
 * JAVA CRASH组装器，在CrashAssemblerBase基础上增加JAVA Crash自己独有的字段
 */
class JavaCrashAssembler extends CrashAssemblerBase {
    JavaCrashAssembler(Context context, CrashStorage storage) {
        super(CrashType.JAVA, context, storage);
    }

    @Override
    public CrashData assemble(CrashData crashData) {
        // crashData is replaced by the base result, so every later put and the final return use
        // that object.
        crashData = super.assemble(crashData);
        crashData.put("app_count", 1);
        crashData.put("magic_tag", "ss_app_log");
        appendCommonInfo(crashData);
        CrashDataBuilder dataBuilder = CrashDataBuilder.create(context);
        // buildCommonParams fills the version keys here when the host's params lack them.
        dataBuilder.add(InsightCore.getCommonParamsProvider().buildCommonParams());
        dataBuilder.add(InsightCore.getSettings().getParams());
        dataBuilder.setUserId(paramsProvider.getUserId());
        crashData.setDataBuilder(dataBuilder);

        CrashUploader.fillCrashData(crashData, dataBuilder, crashType);
        return crashData;
    }
}
