// Stand-in for TuSDK's ImageSqlInfo: where an edited image was saved (path null: not saved).
package org.lasque.tusdk.core.utils.sqllite;

public class ImageSqlInfo {
	public String path;
}
