package com.samsung.android.sdk.pen.pen;

import android.content.Context;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Host of the pen plug-ins. A pen is named by its plug-in's full class name, for example
 * "com.samsung.android.sdk.pen.pen.preload.FountainPen". The preload pens draw through the native
 * pen engine, which is loaded once, before the first pen is made.
 */
public class SpenPenManager {
    private static final String PEN_ENGINE_LIB_NAME = "PenEngine";
    /**
     * Static, so the engine is loaded once and shared by every manager.
     */
    private static boolean sIsEngineLoaded = false;

    private Context mContext;

    public SpenPenManager(Context context) {
        mContext = context;
    }

    /**
     * Creates the named plug-in, constructs it when it has a construct() step, and loads it.
     */
    public SpenPen createPen(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // A failed load throws UnsatisfiedLinkError before any plug-in class is touched. The flag
        // stays false, so the next call tries again.
        loadEngine();
        Class<?> penClass = Class.forName(className);
        // Needs an accessible no-argument constructor. A class that is not a SpenPenInterface
        // fails the cast with ClassCastException.
        SpenPenInterface penInterface = (SpenPenInterface) penClass.newInstance();
        try {
            // getMethod finds only a public construct() with no parameters, inherited ones
            // included.
            Method construct = penClass.getMethod("construct");
            construct.invoke(penInterface);
        } catch (NoSuchMethodException e) {
            // A plug-in without a construct step is ready once it is made.
        } catch (InvocationTargetException e) {
            // The plug-in's own exception is kept as the cause.
            throw new IllegalStateException(className + " failed to construct", e.getCause());
        }
        // Called after construct, with the manager's context. After close that context is null.
        penInterface.onLoad(mContext);
        return new SpenPen(penInterface);
    }

    public void destroyPen(SpenPen pen) {
        // A null pen is ignored.
        if (pen != null) {
            pen.mPenInterface.onUnload();
        }
    }

    public void close() {
        // Pens already made stay loaded, so destroy them before closing.
        mContext = null;
    }

    /**
     * synchronized so two threads never load the library at once.
     */
    private static synchronized void loadEngine() {
        if (!sIsEngineLoaded) {
            System.loadLibrary(PEN_ENGINE_LIB_NAME);
            sIsEngineLoaded = true;
        }
    }
}
