package com.evnevia.xindong.ui.index;

import com.evnevia.xindong.ui.dongtime.FragDongtime;

/**
 * The community tab of the main screen: the 动态 list.
 */
public class FragCommnuity extends FragDongtime {
}
