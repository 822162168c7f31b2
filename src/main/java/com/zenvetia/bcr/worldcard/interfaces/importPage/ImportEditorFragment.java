/*
 * Shows the import list held by ImportActivity in edit mode and puts it back in normal mode when
 * this view goes away. onCreateView builds a vertical list and a back button that removes this
 * fragment. onActivityCreated turns the adapter's edit flag on and attaches it. onDestroyView
 * turns the flag off and detaches the adapter. ImportActivity.mImportAdapter must be non-null by
 * onActivityCreated, since both lifecycle methods dereference it.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.ImportActivity;

public class ImportEditorFragment extends Fragment {
    private static final String TAG = "ImportEditorFragment";

    private Activity mActivity;

    private RecyclerView mRecyclerViewCardList;

    public static synchronized ImportEditorFragment newInstance() {
        return new ImportEditorFragment();
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);

        mActivity = aActivity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_importeditor, container, false);

        FrameLayout buttonBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing this fragment destroys its view, and onDestroyView then resets the
                // shared adapter.
                getActivity().getSupportFragmentManager().beginTransaction().remove(ImportEditorFragment.this).commit();
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);

        mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_FieldList);
        mRecyclerViewCardList.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter instance is shared with ImportSelectorFragment, so this flag also affects
        // that list until onDestroyView clears it.
        ImportActivity.mImportAdapter.mIsEditMode = true;
        mRecyclerViewCardList.scrollToPosition(0);
        mRecyclerViewCardList.setAdapter(ImportActivity.mImportAdapter);
    }

    @Override
    public void onDestroyView() {
        ImportActivity.mImportAdapter.mIsEditMode = false;
        mRecyclerViewCardList.setAdapter(null);
        // The adapter is detached from this list first, so the refresh redraws only lists that
        // still use it, such as the selector underneath, now with edit mode off.
        ImportActivity.mImportAdapter.notifyDataSetChanged();

        super.onDestroyView();
    }
}
