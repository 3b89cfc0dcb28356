package com.melnerio.model

/** The speed dial list as the offline-calling screen receives it. */
typealias ResultSpeedDial = SpeedDialClass
