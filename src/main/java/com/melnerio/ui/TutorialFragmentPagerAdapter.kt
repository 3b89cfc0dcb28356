package com.melnerio.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The tutorial's six pages, greeting first and the button page last (the page where Tutorial
 * hides its skip text).
 */
class TutorialFragmentPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = 6

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> Tutorial.WelcomeFragment()
        1 -> Tutorial.UsefulTipFragment()
        2 -> Tutorial.BlankPageFragment()
        3 -> Tutorial.EmptyPageFragment()
        4 -> Tutorial.FinalPageFragment()
        else -> Tutorial.ButtonPageFragment()
    }
}
