package com.cyranix.opengl_watch;

/**
 * Utility class for storing the watch's material settings as WatchRenderer reads them from the
 * preferences: the colours and the shininess factor.
 */
class MeshInfo {
    /**
     * Plain holder whose package-private fields are set directly.
     */
    int secondsColor;
    int bodyColor;
    int handsColor;
    int faceBackColor;
    int faceTextColor;
    float shininess;
}
