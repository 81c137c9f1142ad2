// Stand-in for TuSDK's TuEditTurnAndCutOption: the options of the rotate-and-cut editor, and its factory.
package org.lasque.tusdk.impl.components.edit;

public class TuEditTurnAndCutOption {
	private boolean mEnableFilters;
	private boolean mEnableFiltersHistory;
	private boolean mDisplayFiltersSubtitles;
	private boolean mAutoRemoveTemp;
	private boolean mSaveToAlbum;
	private boolean mSaveToTemp;

	public void setEnableFilters(boolean enableFilters) {
		mEnableFilters = enableFilters;
	}

	public void setEnableFiltersHistory(boolean enableFiltersHistory) {
		mEnableFiltersHistory = enableFiltersHistory;
	}

	public void setDisplayFiltersSubtitles(boolean displayFiltersSubtitles) {
		mDisplayFiltersSubtitles = displayFiltersSubtitles;
	}

	public void setAutoRemoveTemp(boolean autoRemoveTemp) {
		mAutoRemoveTemp = autoRemoveTemp;
	}

	public void setSaveToAlbum(boolean saveToAlbum) {
		// Kept but never read, so nothing is saved to the album.
		mSaveToAlbum = saveToAlbum;
	}

	public void setSaveToTemp(boolean saveToTemp) {
		mSaveToTemp = saveToTemp;
	}

	public TuEditTurnAndCutFragment fragment() {
		return new TuEditTurnAndCutFragment();
	}
}
