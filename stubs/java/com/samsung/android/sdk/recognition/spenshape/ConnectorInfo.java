/*
 * Stand-in for the connector recognizer's result: the kind of connector and its two ends.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class ConnectorInfo {
    public enum ConnectorType {
        ConnectorType_Unknown, ConnectorType_Straight, ConnectorType_RightAngled
    }

    private final ConnectorType mType;
    private final PointF mBegin;
    private final PointF mEnd;

    ConnectorInfo(ConnectorType type, PointF begin, PointF end) {
        mType = type;
        mBegin = begin;
        mEnd = end;
    }

    public ConnectorType getConnectorType() {
        return mType;
    }

    public PointF getBeginPoint() {
        return mBegin;
    }

    public PointF getEndPoint() {
        return mEnd;
    }
}
