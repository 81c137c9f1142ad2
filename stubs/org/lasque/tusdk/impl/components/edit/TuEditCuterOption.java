// Stand-in for TuSDK's TuEditCuterOption: the factory of the cut editor.
package org.lasque.tusdk.impl.components.edit;

public class TuEditCuterOption {
	public TuEditCuterFragment fragment() {
		return new TuEditCuterFragment();
	}
}
