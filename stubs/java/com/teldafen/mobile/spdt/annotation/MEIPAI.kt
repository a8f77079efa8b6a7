// Stand-in for the host's MEIPAI flavour type (checked with `is`).
package com.teldafen.mobile.spdt.annotation

import com.teldafen.mobile.spdt.Spdt

class MEIPAI : Spdt.Flavor
