/*
 * A process-wide singleton that sends a CrashData through an assembler chosen by its CrashType,
 * creating and caching each assembler lazily. init must run before getInstance, which otherwise
 * throws IllegalArgumentException. All assemblers share one CrashStorage built from the context
 * passed to init. Only JAVA has an assembler; other types and a null type return the input
 * unchanged.
 */
package com.ralnevan.insight.info.crash;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevan.insight.CrashType;
import com.ralnevan.insight.CrashData;

import java.util.HashMap;
import java.util.Map;

public class CrashContextAssembly {
    @SuppressLint("StaticFieldLeak")
    private static volatile CrashContextAssembly instance;
    private Context context;
    private CrashStorage storage;
    private Map<CrashType, CrashAssemblerBase> assemblers = new HashMap<>();

    private CrashContextAssembly(@NonNull Context context) {
        this.context = context;
        storage = new CrashStorage(this.context);
    }

    public static CrashContextAssembly getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("CrashContextAssembly not init");
        } else {
            return instance;
        }
    }

    public static void init(Context context) {
        // Only the first call creates the instance, so contexts passed to later calls are ignored.
        if (instance == null) {
            instance = new CrashContextAssembly(context);
        }
    }

    @Nullable
    private CrashAssemblerBase getAssembler(CrashType crashType) {
        CrashAssemblerBase cAssembler = assemblers.get(crashType);
        if (cAssembler != null) {
            return cAssembler;
        }
        // Types other than JAVA yield null, which is not cached, so the switch runs again on each
        // call for those types.
        switch (crashType) {
            case JAVA:
                cAssembler = new JavaCrashAssembler(context, storage);
                break;
            default:
                break;
        }
        if (cAssembler != null) {
            assemblers.put(crashType, cAssembler);
        }
        return cAssembler;
    }

    public CrashData assemble(CrashType crashType, CrashData crashData) {
        if (crashType == null) {
            return crashData;
        }
        CrashAssemblerBase cAssembler = getAssembler(crashType);
        if (cAssembler != null) {
            return cAssembler.assemble(crashData);
        }
        return crashData;
    }
}
