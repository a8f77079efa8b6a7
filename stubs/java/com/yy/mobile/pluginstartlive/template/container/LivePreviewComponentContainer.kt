// Stand-in for the host's start-live preview container: a fragment whose child fragment manager holds the
// preview components (in fl_preview_components) and the label sheet (in fl_preview_add_label, above them).
package com.yy.mobile.pluginstartlive.template.container

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.teldafen.mobile.meipai.R

class LivePreviewComponentContainer : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            addView(FrameLayout(context).apply { id = R.id.fl_preview_components })
            addView(FrameLayout(context).apply { id = R.id.fl_preview_add_label })
        }
}
