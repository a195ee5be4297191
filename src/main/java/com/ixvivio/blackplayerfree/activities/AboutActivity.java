package com.ixvivio.blackplayerfree.activities;

import com.ixvivio.bpcommon.activity.AboutActivity2;

/**
 * The free edition's about screen: the shared about screen (the "F R E E" label is set there).
 */
public class AboutActivity extends AboutActivity2 {
}
