/*
 * Subclass of the AndroidX FileProvider that adds no behavior.
 */
package com.ixvivio.bpcommon.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
