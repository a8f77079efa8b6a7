/*
 * Shows one image from an injected config and, when the config carries a link, routes a tap on it
 * through ARouter. onCreateView builds the view and keeps it in imageView, and onViewCreated then
 * loads the image into it and wires the tap, so the two must run in that order.
 */
package com.teldafen.mobile.meipai.vacancy.ui

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.teldafen.mobile.meipai.config.data.MPExtensibleComponentConfig

class MeiPaiDefaultVacancyFragment : Fragment() {

    /**
     * Must be set before onViewCreated runs, because reading an unassigned lateinit throws.
     */
    @Autowired(name = "config")
    lateinit var config: MPExtensibleComponentConfig

    private lateinit var imageView: ImageView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return ImageView(context).apply {
            imageView = this
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        config.image?.let {
            Glide.with(imageView).load(it).into(imageView)
        }
        ((config.schema ?: config.action)?.let { action ->
            imageView.setOnClickListener {
                // The link is schema, or action when schema is null; when both are null no
                // listener is set and taps do nothing.
                ARouter.getInstance().build(Uri.parse(action)).navigation(context)
            }
        })
    }
}
