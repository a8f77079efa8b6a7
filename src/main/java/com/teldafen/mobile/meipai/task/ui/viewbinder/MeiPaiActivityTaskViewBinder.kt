package com.teldafen.mobile.meipai.task.ui.viewbinder

/**
 * The rows of the live (activity) tasks.
 */
class MeiPaiActivityTaskViewBinder : MeiPaiBaseTaskViewBinder()
