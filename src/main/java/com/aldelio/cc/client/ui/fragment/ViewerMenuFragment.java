package com.aldelio.cc.client.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.model.FileSortingMode;
import com.aldelio.cc.client.model.InterpolationType;
import com.aldelio.cc.client.model.PageRotation;
import com.aldelio.cc.client.model.PdfEngine;
import com.aldelio.cc.client.model.SharpenMatrix;
import com.aldelio.cc.client.model.TrimmingLevel;
import com.aldelio.cc.client.model.ViewMode;
import com.aldelio.cc.client.ui.ViewerMenuAction;
import com.aldelio.cc.client.ui.ViewerMenuOrder;
import com.aldelio.cc.client.ui.adapter.SmallMenuAdapter;
import com.aldelio.cc.client.viewer.page.PageDirection;
import com.aldelio.cc.client.viewer.page.PageOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay menu in the viewer that lists actions, leaving out the ones that do not apply to the
 * current settings.
 */
public class ViewerMenuFragment extends ListFragment {

	/**
	 * Chooses whether Start or Stop slideshow is shown. It only affects the list on the next
	 * buildMenuItems call.
	 */
	private boolean slideshowRunning = false;

	private boolean pdfEngineEnabled = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Alpha 192 of 255, about 75% opaque dark grey, so the page stays faintly visible behind
		// the menu.
		this.getListView().setBackgroundColor(Color.argb(192, 40, 40, 40));
		this.buildMenuItems();
	}

	/**
	 * Builds the list of actions to show, then lets ViewerMenuOrder keep them in the
	 * saved order. Call it again after changing settings or the flags.
	 */
	public void buildMenuItems() {
	    List<ViewerMenuAction> actions = new ArrayList<ViewerMenuAction>();

        // These actions are always offered in this menu.
        actions.add(ViewerMenuAction.PREFERENCES);
        actions.add(ViewerMenuAction.ADD_BOOKMARK);

        actions.add(ViewerMenuAction.SET_TAG);
        actions.add(ViewerMenuAction.SET_COVER_IMAGE);

        actions.add(ViewerMenuAction.RELOAD);
        actions.add(ViewerMenuAction.MOVE_TO_FIRST_PAGE);
        actions.add(ViewerMenuAction.MOVE_TO_PAGE);

        actions.add(ViewerMenuAction.COMPRESSION_QUALITY);

		PageDirection pageDirection = (PageDirection) AppSettings.getInstance().getValue(PreferenceKey.PAGE_DIRECTION);
		// The direction in use is shown; tapping it switches to the other one.
		if(pageDirection == PageDirection.RIGHT_TO_LEFT) {
			actions.add(ViewerMenuAction.RIGHT_TO_LEFT);
		} else {
			actions.add(ViewerMenuAction.LEFT_TO_RIGHT);
		}

		// PDF engine entries are shown only when enabled: the entry of the current engine.
		if(pdfEngineEnabled) {
			PdfEngine pdfEngine = (PdfEngine) AppSettings.getInstance().getValue(PreferenceKey.PDF_ENGINE);
			switch(pdfEngine) {
			case PDF_BOX:
				actions.add(ViewerMenuAction.PDF_BOX);
				break;
			case PDF_RENDERER:
				actions.add(ViewerMenuAction.PDF_RENDERER);
				break;
			}
		}

		// For each enum setting, the entry for the current value is shown. Values without a case
		// show nothing.
		ViewMode viewMode = (ViewMode) AppSettings.getInstance().getValue(PreferenceKey.VIEW_MODE);
		switch(viewMode) {
		case FIT_SCREEN:
			actions.add(ViewerMenuAction.VM_FIT_SCREEN);
			break;
		case FIT_WIDTH:
			actions.add(ViewerMenuAction.VM_FIT_WIDTH);
			break;
		case FIT_HEIGHT:
			actions.add(ViewerMenuAction.VM_FIT_HEIGHT);
			break;
		case FULL_SIZE:
			actions.add(ViewerMenuAction.VM_FULL_SIZE);
			break;
		case FULL_SCREEN:
			actions.add(ViewerMenuAction.VM_FULL_SCREEN);
			break;
		}

		PageOperation pageOperation = (PageOperation) AppSettings.getInstance().getValue(PreferenceKey.PAGE_OPERATION);
		switch(pageOperation) {
		case NONE:
		    actions.add(ViewerMenuAction.PO_NORMAL_PAGE);
		    break;
		// In split mode the split-page and split-offset entries are both shown.
		case SPLIT:
			actions.add(ViewerMenuAction.PO_SPLIT_PAGE);
			actions.add(ViewerMenuAction.SPLIT_OFFSET);
			break;
		// In merge mode the merge entry and the one-page forward and back steps are shown.
		case MERGE:
		    actions.add(ViewerMenuAction.PO_MERGE_PAGE);
			actions.add(ViewerMenuAction.FORWARD_TO_ONE_PAGE);
			actions.add(ViewerMenuAction.BACK_TO_ONE_PAGE);
			break;
		}

		InterpolationType interpolationType = (InterpolationType) AppSettings.getInstance().getValue(PreferenceKey.INTERPOLATION_TYPE);
		switch(interpolationType) {
		case BILINEAR:
			actions.add(ViewerMenuAction.IT_BILINEAR);
			break;
		case BICUBIC:
			actions.add(ViewerMenuAction.IT_BICUBIC);
			break;
		case AREA_AVERAGING:
			actions.add(ViewerMenuAction.IT_AREA_AVERAGING);
			break;
		case NEAREST_NEIGHBOR:
			actions.add(ViewerMenuAction.IT_NEAREST_NEIGHBOR);
			break;
		case LANCZOS3:
			actions.add(ViewerMenuAction.IT_LANCZOS3);
			break;

		}

		SharpenMatrix imageSharpness = (SharpenMatrix) AppSettings.getInstance().getValue(PreferenceKey.IMAGE_SHARPNESS);
		// Any matrix other than DISUSE counts as sharpening on.
		switch(imageSharpness) {
		case DISUSE:
			actions.add(ViewerMenuAction.SHARPNESS_OFF);
			break;
		default:
		    actions.add(ViewerMenuAction.SHARPNESS_ON);
		    break;
		}

		PageRotation pageRotation = (PageRotation) AppSettings.getInstance().getValue(PreferenceKey.PAGE_ROTATION);
		switch(pageRotation) {
		case ROTATE_0:
			actions.add(ViewerMenuAction.ROTATE_0);
			break;
		case ROTATE_90:
			actions.add(ViewerMenuAction.ROTATE_90);
			break;
		case ROTATE_180:
			actions.add(ViewerMenuAction.ROTATE_180);
			break;
		case ROTATE_270:
			actions.add(ViewerMenuAction.ROTATE_270);
			break;
		}

		FileSortingMode fileSortingMode = (FileSortingMode) AppSettings.getInstance().getValue(PreferenceKey.FILE_SORTING_MODE);
		switch(fileSortingMode) {
		case PADDING_ZERO:
			actions.add(ViewerMenuAction.FILE_SORTING_PAD);
			break;
		case NUMBER_ONLY:
			actions.add(ViewerMenuAction.FILE_SORTING_NUM);
			break;
		}

		TrimmingLevel trimmingLevel = (TrimmingLevel) AppSettings.getInstance().getValue(PreferenceKey.IMAGE_TRIMMING_LEVEL);
		switch(trimmingLevel) {
		case OFF:
			actions.add(ViewerMenuAction.TRIMMING_OFF);
			break;
		case LV1:
			actions.add(ViewerMenuAction.TRIMMING_LV1);
			break;
		case LV2:
			actions.add(ViewerMenuAction.TRIMMING_LV2);
			break;
		case LV3:
			actions.add(ViewerMenuAction.TRIMMING_LV3);
			break;
		case LV4:
			actions.add(ViewerMenuAction.TRIMMING_LV4);
			break;
		case LV5:
			actions.add(ViewerMenuAction.TRIMMING_LV5);
			break;
		}

		actions.add(ViewerMenuAction.CONTRAST);

		// A running slideshow shows Stop and a stopped one shows Start.
		if(slideshowRunning) {
		  actions.add(ViewerMenuAction.STOP_SLIDESHOW);
		} else {
		  actions.add(ViewerMenuAction.START_SLIDESHOW);
		}

		actions.add(ViewerMenuAction.SHOW_SAME_SERIES);
		actions.add(ViewerMenuAction.SHOW_SAME_AUTHOR);
		actions.add(ViewerMenuAction.SHOW_SAME_CATEGORY);
		actions.add(ViewerMenuAction.SHOW_BOOK_INFO);

		actions.add(ViewerMenuAction.DOWNLOAD);

		// The adapter is set only while the fragment is attached, so calling this while detached
		// does nothing.
		if(getActivity() != null) {
		  this.setListAdapter(new SmallMenuAdapter(getActivity().getApplicationContext(), ViewerMenuOrder.filterActions(actions)));
		}
	}

	public void startSlideshow() {
        slideshowRunning = true;
	}

	public void stopSlideshow() {
        slideshowRunning = false;
	}

	public void setPdfEngineEnabled(boolean pdfEngineEnabled) {
		this.pdfEngineEnabled = pdfEngineEnabled;
	}

}
