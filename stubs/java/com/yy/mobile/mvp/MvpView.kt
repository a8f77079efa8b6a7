// Stand-in for the host app's MVP view marker (the host is not part of this project).
package com.yy.mobile.mvp

interface MvpView
