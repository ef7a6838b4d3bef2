/*
 * Adds nothing to FileProvider; it acts as its superclass under its own class name.
 */
package cn.com.mibezo.file;

import android.support.v4.content.FileProvider;

public class CcFileProvider extends FileProvider {

}
