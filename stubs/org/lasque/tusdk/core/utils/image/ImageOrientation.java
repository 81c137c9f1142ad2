// Stand-in for TuSDK's ImageOrientation: the orientation of an image being edited.
package org.lasque.tusdk.core.utils.image;

public enum ImageOrientation {
	Up
}
