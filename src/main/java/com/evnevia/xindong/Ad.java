/*
 * Serializable AD implementation whose image URL is a fixed constant, holding no state.
 */
package com.evnevia.xindong;

import java.io.Serializable;

import me.dalrovex.tools.common.AD;

public class Ad implements AD, Serializable {

    @Override
    public String getImageUrl() {
        return "";
    }
}
