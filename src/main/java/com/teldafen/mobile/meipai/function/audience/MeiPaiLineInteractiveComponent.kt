/*
 * Inflates the expanded line-interactive toolbar and wires its two buttons: one asks the bound
 * MeiPaiLineInteractivePresenter to switch camera, and the other opens the filter selection sheet.
 */
package com.teldafen.mobile.meipai.function.audience

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.preview.MobileLiveFilterSelectComponent
import com.yy.android.sniper.annotation.mvp.DelegateBind

@DelegateBind(presenter = MeiPaiLineInteractivePresenter::class)
class MeiPaiLineInteractiveComponent : MeiPaiInteractiveComponent(){
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meipai_fragment_line_interactive_expand,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast makes the click do nothing if the bound presenter is of another type.
        requireView().findViewById<ImageView>(R.id.meipai_line_toolbar_switch_btn).setOnClickListener {
            (presenter as? MeiPaiLineInteractivePresenter)?.switchCamera()
        }
        requireView().findViewById<ImageView>(R.id.meipai_line_toolbar_beauty_btn).setOnClickListener {
            // A new sheet is created on every tap and tagged with its class name; with no
            // activity, the fragment manager passed is null.
            MobileLiveFilterSelectComponent.newInstance().show(activity?.supportFragmentManager,
                    MobileLiveFilterSelectComponent::class.java.name)
        }
    }
}
