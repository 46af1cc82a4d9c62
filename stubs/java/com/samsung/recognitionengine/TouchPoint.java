/*
 * Stand-in for the recognition engine's signature sample point.
 */
package com.samsung.recognitionengine;

/**
 * Holds one signature sample; each setter simply stores its value.
 */
public class TouchPoint {
    PointF mPoint;
    float mPressure;
    float mOrientation;
    float mTilt;
    long mTimestamp;

    public void setPoint(PointF point) {
        mPoint = point;
    }

    public void setPressure(float pressure) {
        mPressure = pressure;
    }

    public void setOrientation(float orientation) {
        mOrientation = orientation;
    }

    public void setTilt(float tilt) {
        mTilt = tilt;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }
}
