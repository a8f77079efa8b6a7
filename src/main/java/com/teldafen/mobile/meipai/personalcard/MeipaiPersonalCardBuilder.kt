/*
 * Collects the options for one uid's personal card. build then returns the card dialog from
 * MeipaiPersonalCardComponent, or null when the uid is not positive or a required login is
 * missing. At construction, the viewer's role is derived from the login uid and the
 * channel-manager check. Callers may override that role and set the origin area, message and login
 * requirement through chained setters before calling build once. getCurFragmentManager prefers a
 * fragment manager nested two levels deep inside the current activity.
 */
package com.teldafen.mobile.meipai.personalcard

import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.liveapi.user.personalinfocard.PersonalInfoCardBuilder
import com.yy.mobile.ui.activity.GlobalActivityManager
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionCoreImpl
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import java.io.Serializable

/**
 * 个人名片详细信息构造器，包含构造参数和构造过程
 * @property fromType FromWhoType 触发个人名片的来源人物 ANCHOR USER ADMINISTRATOR
 * @property fromWhereArea FromWhereArea 发出调用的渠道区域
 * @property nickName String  内部更新，不可手动设置
 * @property avatar String  内部更新，不可手动设置
 */
class MeipaiPersonalCardBuilder(val uid: Long) : PersonalInfoCardBuilder(uid) {
    var fromType: FromWhoType? = null
        private set
    var fromWhereArea: FromWhereArea? = null
        private set
    var nickName: String = ""
        private set
    var avatar: String = ""
        private set
    var subscribeStatus: Int = -1
        private set
    var messageSend: String = ""
    var needLogin: Boolean = false
        private set

    /**
     * The channel owner counts as ANCHOR even if also a manager, a manager who is not the owner is
     * ADMINISTRATOR, and anyone else is USER. isAdmin has no backing field, so reading it here,
     * before its declaration, works.
     */
    init {
        val currentUid = LoginUtil.getUid()
        fromType = when {
            currentUid == ICoreManagerBase.getChannelLinkCore().getChannelOwUid() -> MeipaiPersonalCardBuilder.FromWhoType.ANCHOR
            isAdmin -> MeipaiPersonalCardBuilder.FromWhoType.ADMINISTRATOR
            else -> MeipaiPersonalCardBuilder.FromWhoType.USER
        }
    }

    fun fromWhoType(
        from: FromWhoType
    ): MeipaiPersonalCardBuilder {
        this.fromType = from
        return this
    }

    fun fromWhereArea(from: FromWhereArea): MeipaiPersonalCardBuilder {
        this.fromWhereArea = from
        return this
    }

    fun messageSend(message: String): MeipaiPersonalCardBuilder {
        messageSend = message
        return this
    }

    fun needLogin(needLogin: Boolean): MeipaiPersonalCardBuilder {
        this.needLogin = needLogin
        return this
    }

    /**
     * 当前用户是否是主播场的管理员
     */
    val isAdmin: Boolean
        get() = IChatEmotionCoreImpl.isMobileChannelManager()

    override fun build(): DialogFragment? {
        // A second build on the same builder throws. The flag is set before the checks below, so a
        // build that returned null cannot be retried either.
        if (curBuilderIsShowing) throw Exception("method build can only call once")
        curBuilderIsShowing = true

        // A uid of zero or below is logged and yields null.
        if (params.uid <= 0) {
            MLog.error("MeipaiPersonalCardBuilder", "uid less than 0")
            return null
        }
        // Login is checked only when needLogin was set. The login dialog is shown and null
        // returned, so callers must handle null.
        if (needLogin && !LoginUtil.isLogined()) {
            MLog.error("MeipaiPersonalCardBuilder", "still not login")
            LoginUtil.showLoginDialog(null)
            return null
        }
        // The builder itself is passed on, so the component reads its current fields.
        return MeipaiPersonalCardComponent.createPersonalCard(this)
    }

    /**
     * 重写传递fragmentManager，利用activity或者fragment的代码可能有子布局fragment
     * @return FragmentManager?
     */
    override fun getCurFragmentManager(): FragmentManager? {
        val act = GlobalActivityManager.getCurrentActivity()
        var nestedFragmentMgr: FragmentManager? = null
        when (act  ) {
            is FragmentActivity -> {
                // This takes the activity's first fragment, then the first fragment in that one's
                // child manager, and returns the child manager of the second. For activity → A →
                // B, it yields B's child manager. If A has no children, the chain gives null.
                nestedFragmentMgr = act.supportFragmentManager.fragments.firstOrNull { it is Fragment }
                    ?.childFragmentManager?.fragments?.firstOrNull { it is Fragment }?.childFragmentManager
            }
            else -> return super.getCurFragmentManager()
        }
        // When the nested lookup finds nothing, the base class's manager is used instead.
        return nestedFragmentMgr ?: super.getCurFragmentManager()
    }

    enum class FromWhoType : Serializable {
        ANCHOR, USER, ADMINISTRATOR
    }

    enum class FromWhereArea : Serializable {
        /**
         * 主播区域，头像
         *
         */
        ANCHOR,

        /**
         * 主播区域，房间信息的其他地方，包括弹幕，送礼列表
         *
         */
        SECOND_ANCHOR,

        /**
         * 聊天区域，@某人
         * 分为管理员和普通用户
         */
        CHAT_USER,

        /**
         * 用户列表
         *
         */
        NORMAL_USER
    }
}
