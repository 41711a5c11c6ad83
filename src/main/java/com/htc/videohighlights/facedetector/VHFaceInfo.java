/*
 * Holds one detected face rectangle; each field stays NOT_ASSIGNED (-1) until it is set.
 */
package com.htc.videohighlights.facedetector;

public class VHFaceInfo {
    public static final int NOT_ASSIGNED = -1;

    public int face_x = NOT_ASSIGNED;
    public int face_y = NOT_ASSIGNED;
    public int face_w = NOT_ASSIGNED;
    public int face_h = NOT_ASSIGNED;

}
