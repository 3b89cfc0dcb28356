/*
 * Runs a tutorial: a ViewPager of pages with matching tabs, where a skip link, the back key and a
 * page button all lead to StartUp. onCreate marks the tutorial as viewed as soon as the screen is
 * created, then wires up the pager adapter, the tabs and a page-change listener. Each nested
 * fragment inflates one page layout, and WelcomeFragment and UsefulTipFragment also fill in text
 * from string resources.
 */
package com.melnerio.ui

import app.analytics.GtmUtils
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melnerio.R
import com.melnerio.databinding.ButtonPageBinding
import com.melnerio.databinding.TutorialBinding
import com.melnerio.databinding.WelcomeBinding
import javax.inject.Inject
import app.login.ScreenChangeListener
import app.billing.SessionHelper
import app.sip.TutorialComponentActivity

class Tutorial : TutorialComponentActivity() {

    var skipText : TextView? = null
    private var pager: ViewPager? = null
    var tabLayout: TabLayout? = null

    @Inject
    lateinit var gtmUtils: GtmUtils

    var binding: TutorialBinding? = null

    /**
     * Back starts StartUp with FLAG_ACTIVITY_CLEAR_TOP, so an existing StartUp in the task is
     * brought forward and the activities above it are cleared, instead of returning to whatever
     * launched the tutorial.
     */
    override fun onBackPressed() {
        val intent = Intent(this, StartUp::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TutorialBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        skipText = binding!!.skipText
        pager = binding!!.pager
        tabLayout = binding!!.tabLayout

        // Unlike back, skipping starts StartUp without CLEAR_TOP.
        skipText!!.setOnClickListener {
            val intent = Intent(this, StartUp::class.java)
            startActivity(intent)
            finish()
        }

        // Written on every onCreate, including recreation after a configuration change, so the
        // flag is set even if the user leaves before turning a page.
        val editor = getSharedPreferences("tutorial", Context.MODE_PRIVATE).edit()
        editor.putBoolean("viewed", true).apply()


        val fragmentManager = supportFragmentManager
        val adapter = TutorialFragmentPagerAdapter(fragmentManager)
        pager!!.adapter = adapter
        // setupWithViewPager builds one tab per page of the pager's adapter, so the adapter is set
        // first.
        tabLayout!!.setupWithViewPager(pager)

        pager!!.addOnPageChangeListener(ScreenChangeListener(this, 2))
    }

    override fun onResume() {
        super.onResume()
        gtmUtils.logScreenView(this, "tutorial", false)
    }

    class WelcomeFragment : Fragment() {
        var messageText: TextView? = null
        var binding: WelcomeBinding? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            binding = WelcomeBinding.inflate(inflater, container, false)

            val rootView = binding!!.root

            messageText = binding!!.messageText

            // String.format puts app_name into the format specifier in tutorial_welcome; extra
            // arguments are ignored, so a resource without a specifier is shown unchanged.
            val message = String.format(getString(R.string.tutorial_welcome), getString(R.string.app_name))
            messageText!!.text = message

            return rootView
        }
    }

    class BlankPageFragment : Fragment() {

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // attachToRoot is false because the ViewPager adds the returned view itself; attaching
            // it here as well would make that later add fail, since the view would already have a
            // parent.
            val v = inflater.inflate(R.layout.tutorial_screen_3, container, false)

            return v
        }
    }

    class UsefulTipFragment : ScreenFragment() {
        @field:Inject lateinit var useful: SessionHelper

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {

            val v = inflater.inflate(R.layout.tutorial_screen_1, container, false)

            val usefulText = v.findViewById<TextView>(R.id.useful_information_text)

            // The text comes from getString and is passed through SessionHelper.fromHtml, and the
            // result is what the view displays.
            usefulText.text = SessionHelper.fromHtml(getString(R.string.useful_information_tutorial))

            return v
        }
    }

    class EmptyPageFragment : Fragment() {

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val v = inflater.inflate(R.layout.tutorial_screen_4, container, false)

            return v
        }
    }

    class FinalPageFragment : Fragment() {

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.tutorial_screen_6, container, false)
        }
    }

    class ButtonPageFragment : Fragment() {

        private var binding: ButtonPageBinding? = null
        private var viewModel: FragmentActivity? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            binding = ButtonPageBinding.inflate(inflater, container, false)
            val rootView = binding!!.root

            // requireContext and requireActivity throw if the fragment is detached when the click
            // arrives; the host activity is finished only after StartUp has been started.
            binding!!.button.setOnClickListener {
                val intent = Intent(requireContext(), StartUp::class.java)
                startActivity(intent)
                requireActivity().finish()
            }

            // Holds the host activity, or null if the fragment is not attached when its view is
            // created.
            viewModel = activity

            return rootView
        }


    }


}
