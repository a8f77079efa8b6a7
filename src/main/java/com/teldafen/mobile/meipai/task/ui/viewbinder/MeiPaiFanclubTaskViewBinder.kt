package com.teldafen.mobile.meipai.task.ui.viewbinder

/**
 * The rows of the fans-club tasks.
 */
class MeiPaiFanclubTaskViewBinder : MeiPaiBaseTaskViewBinder()
