package com.melnerio.ui

import androidx.fragment.app.Fragment

/**
 * Base of the tutorial's tip page, standing where Hilt's generated fragment base was; nothing
 * injects its fields here.
 */
open class ScreenFragment : Fragment()
