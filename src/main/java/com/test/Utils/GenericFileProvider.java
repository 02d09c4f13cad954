/*
 * Empty FileProvider subclass; all behavior comes from the support library's FileProvider.
 */
package com.test.Utils;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
