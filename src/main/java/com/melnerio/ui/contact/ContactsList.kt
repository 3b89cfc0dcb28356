/*
 * Shows the device contacts as an alphabetically sectioned list inside a Hilt-injected fragment,
 * with permission screens, loading placeholders, a touchable side letter index and an optional
 * picker mode. On each resume the READ_CONTACTS grant is written to the view model. The observer
 * turns it into message 13 on handler, and handleMessage then either shows the rationale or loads
 * contacts on an IO coroutine. The view model's contacts reach showContacts, which rebuilds the
 * rows with letter headers, records where each section starts and draws the side index that
 * scrollToSelectedIndex reads on touch. In picker mode the done button returns selectedContacts to
 * the calling activity as JSON, and injection runs from onAttach so the managers are set before
 * any view code uses them.
 */
package com.melnerio.ui.contact

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.login.InputWatcher
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.melnerio.R
import com.melnerio.managers.ManageContacts
import com.melnerio.managers.ManageUI
import com.melnerio.model.ContactClass
import contactlist.ContactsAdapter
import contactlist.DecorLayoutListener
import contactlist.SideIndexGestureListener
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.Preconditions
import di.FragmentComponentImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ListUpdateListener
import logging.AppLogger
import java.util.ArrayList
import java.util.Locale

/**
 * Acts as its own Handler callback and list-update listener, and the adapter receives this
 * fragment in onViewCreated. GeneratedComponentManager lets Hilt reach the fragment component
 * through generatedComponent.
 */
class ContactsList : Fragment(), ListUpdateListener, Handler.Callback, GeneratedComponentManager<Any> {
    lateinit var inputSearchET: EditText
    lateinit var rationaleRL: ConstraintLayout
    lateinit var settingsRL: ConstraintLayout
    lateinit var acceptBtn: MaterialButton
    lateinit var settingsBtn: Button
    lateinit var progressBar: ProgressBar
    lateinit var laterBtn: MaterialButton
    lateinit var shimmerFrameLayoutContainer: LinearLayout
    lateinit var shimmerFrameItem1: ShimmerFrameLayout
    lateinit var shimmerFrameItem2: ShimmerFrameLayout
    lateinit var shimmerFrameItem3: ShimmerFrameLayout
    lateinit var shimmerFrameItem4: ShimmerFrameLayout
    lateinit var searchCloseImg: ImageView
    lateinit var closeIconImg: ImageView
    lateinit var toolBarTitle: TextView
    lateinit var fab: FloatingActionButton
    /**
     * Number of rows in displayedContacts, headers included; scrollToSelectedIndex clamps its
     * target row to it.
     */
    private var totalItemCount = 0
    /**
     * Last touch coordinates on the side index, set by its touch listener; only the Y value picks
     * a letter.
     */
    private var sideIndexX = 0f
    private var sideIndexY = 0f
    /**
     * Height split into letter slots. The layout listener sets it to the view height, while
     * showContacts sets it to the display height.
     */
    private var sideIndexHeight = 0
    /**
     * Number of distinct first letters found by the last showContacts, counted before any thinning
     * for space.
     */
    private var indexListSize = 0
    private var rootDecorView: View? = null
    /**
     * Picker flags read from the fragment arguments in onCreate; both stay false when the keys are
     * absent.
     */
    var isPicker = false
    var pickerMultipleChoice = false
    private var startTime: Long = 0
    lateinit var writeLog: AppLogger
    lateinit var contactsManager: ManageContacts
    lateinit var UIManage: ManageUI
    private val viewModel: ContactsViewModel by viewModels()
    private var componentContext: ContextWrapper? = null
    private var disableGetContextFix = false

    /**
     * Volatile so that the unsynchronized first null check in generatedComponent sees a manager
     * created on another thread.
     */
    @Volatile
    private var componentManager: FragmentComponentManager? = null
    private val componentManagerLock = Any()
    /**
     * Set on the first inject, so the second onAttach pass or a later reattach does not inject
     * again.
     */
    private var injected = false
    lateinit var contactsAdapter: ContactsAdapter
    lateinit var contactsListLV: RecyclerView
    lateinit var newContactBtn: FloatingActionButton
    lateinit var selectedIndex: TextView
    lateinit var selectedIndexHolder: CardView
    lateinit var sideIndexLL: LinearLayout
    /**
     * Rows given to the adapter: the contacts with a header item before each new first letter.
     * showContacts clears and refills it in place.
     */
    private val displayedContacts = ArrayList<ContactClass>()
    /**
     * Index, in the unsectioned contact list, of the first contact of each letter; adding the
     * section number gives that section's header row.
     */
    private val sectionPositions = ArrayList<Int>()
    private var allContacts = ArrayList<ContactClass>()
    /**
     * Letters actually drawn in the side index, in order; there are fewer than indexListSize when
     * the letters are thinned.
     */
    private val sideIndexLetters = ArrayList<String?>()
    private var permissionState = "no_one"

    private val threshold = 150
    var selectedContacts: MutableList<Any> = ArrayList<Any>()

    companion object {
        // Shared by every instance and replaced in onViewCreated; carries permission status
        // messages with what = 13.
        var handler: Handler? = null
    }

    /**
     * Called by the contacts observer on the main thread. It builds the sectioned rows first, then
     * the side index, and a null list throws at the !! below.
     */
    fun showContacts(contacts: ArrayList<ContactClass>?) {
        displayedContacts.clear()
        // Every load (each resume reads the contacts again) rebuilds the side index from scratch.
        sectionPositions.clear()
        sideIndexLetters.clear()
        // Insert a header item before the first contact of every letter
        val sectionedContacts = ArrayList<ContactClass>()
        var previousLetter: String? = null
        for (i in 0 until contacts!!.size) {
            val contact = contacts[i]
            if (contact.name != null) {
                if (contact.name!!.length > 0) {
                    // Headers come from the first character only; contacts whose name is null or
                    // empty get no header and stay in the running section.
                    val letter = contact.name!!.substring(0, 1).lowercase(Locale.getDefault())
                    // Compared without case, so Anna and alex share one A header. Example: Anna,
                    // Alex, Bob gives rows A, Anna, Alex, B, Bob and sectionPositions 0 and 2.
                    if (!letter.equals(previousLetter, ignoreCase = true)) {
                        sectionedContacts.add(ContactClass(letter.uppercase(Locale.getDefault())))
                        sectionPositions.add(i)
                        previousLetter = letter
                    }
                }
            }
            sectionedContacts.add(contact)
        }
        displayedContacts.addAll(sectionedContacts)
        contactsAdapter.notifyDataSetChanged()
        allContacts = contacts
        totalItemCount = displayedContacts.size
        // Scrolls back to the top shortly after, so a reload does not keep an old scroll offset.
        onListUpdated()
        sideIndexHeight = sideIndexLL.height
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        // The display height replaces the view height read just above and decides how many letters
        // fit.
        sideIndexHeight = metrics.heightPixels
        sideIndexLL.removeAllViews()
        val count = allContacts.size
        // Filled compactly: names that are null or empty are skipped, so the tail of the array
        // stays null whenever any are skipped.
        val firstLetters = arrayOfNulls<String>(count)
        var letterCount = 0
        for (contact in allContacts) {
            if (contact.name != null) {
                if (contact.name!!.length > 0) {
                    firstLetters[letterCount] = contact.name!!.substring(0, 1)
                    letterCount++
                }
            }
        }
        // Each entry holds a letter with the first and last position of its range
        val indexList = ArrayList<Array<Any>>()
        var previous = ""
        var start = 0
        // The first letter found closes a placeholder entry for the empty previous letter, which
        // is removed below. Example with letters A, A, B: the loop adds ('', -1, -1) and ('A', 0,
        // 1), the line after it adds ('B', 2, 2), and dropping the first entry leaves A and B.
        for (i in 0 until count) {
            val letter = firstLetters[i]
            if (letter != null && !letter.equals(previous, ignoreCase = true)) {
                val entry = arrayOf<Any>(previous, start - 1, i - 1)
                start = i + 1
                indexList.add(entry)
                previous = letter
            }
        }
        // Closes the last letter's range at count - 1. With no contacts only the placeholder is
        // added, so the list ends empty and no letters are drawn.
        indexList.add(arrayOf(previous, start - 1, count - 1))
        if (indexList.size > 0) {
            indexList.removeAt(0)
        }
        indexListSize = indexList.size
        // Halve the number of shown letters until they fit the side index height
        val maxLetters = Math.floor((sideIndexHeight / 25).toDouble()).toInt()
        var shownLetters = indexListSize
        while (shownLetters > maxLetters) {
            shownLetters /= 2
        }
        // The step is an integer quotient turned into a double: 26 / 13 gives 2.0, drawing
        // positions 1, 3, up to 25, which is 13 letters. With 27 letters the step is still 2, so
        // 14 letters are drawn. Zero shown letters falls back to 1.0.
        val step = if (shownLetters > 0) (indexListSize / shownLetters).toDouble() else 1.0
        var position = 1.0
        // position is one-based and is converted back to a list index for each letter drawn.
        while (position <= indexListSize) {
            val letter = indexList[position.toInt() - 1][0].toString()
            val letterView = TextView(requireContext())
            letterView.text = letter.uppercase(Locale.getDefault())
            letterView.gravity = Gravity.CENTER
            letterView.setTextColor(ContextCompat.getColor(requireContext(), R.color.side_index_letter))
            letterView.textSize = 11f
            // Weight 1 with a wrap-content height spreads the letters evenly along the side index.
            letterView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
            sideIndexLetters.add(letter)
            sideIndexLL.addView(letterView)
            position += step
        }
        // Every touch event, including moves, scrolls again, so dragging along the index follows
        // the finger; returning true consumes the event.
        sideIndexLL.setOnTouchListener { _, event ->
            sideIndexX = event.x
            sideIndexY = event.y
            scrollToSelectedIndex()
            true
        }
        // The loading placeholders stop once data is shown.
        shimmerFrameItem1.stopShimmer()
        shimmerFrameItem2.stopShimmer()
        shimmerFrameItem3.stopShimmer()
        shimmerFrameItem4.stopShimmer()
        shimmerFrameLayoutContainer.visibility = View.GONE
    }

    /**
     * The androidx onAttach(Context) calls this overload when an activity hosts the fragment, so
     * both overloads run. The null check in initializeComponentContext and the injected flag keep
     * the second pass from repeating work. The state check rejects reattaching to a different
     * activity, because the component context is built only once.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val context = componentContext
        Preconditions.checkState(
            (context == null) || FragmentComponentManager.findActivity(context) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initializeComponentContext()
        inject()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initializeComponentContext()
        inject()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave both flags false, which means plain list mode.
        arguments?.let {
            isPicker = it.getBoolean("is_picker")
            pickerMultipleChoice = it.getBoolean("multiple_choice")
        }
        Log.d("debug_d", "isPicker=$isPicker pickerMultipleChoice=$pickerMultipleChoice")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        startTime = System.currentTimeMillis()
        return inflater.inflate(R.layout.contacts_list_layout, container, false)
    }

    /**
     * Clones the inflater with Hilt's wrapper context, so views inflated here get the fragment's
     * component context.
     */
    override fun onGetLayoutInflater(bundle: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(bundle)
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    /**
     * LiveData notifies observers even when the value is unchanged. Because of that, returning
     * from settings or the permission dialog always refreshes the screen.
     */
    override fun onResume() {
        super.onResume()
        val vm = viewModel
        val isEnabled = ContextCompat.checkSelfPermission(vm.context, "android.permission.READ_CONTACTS") ==
                PackageManager.PERMISSION_GRANTED
        vm.permissionGranted.value = isEnabled
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        newContactBtn = view.findViewById(R.id.new_contact_fab)
        contactsListLV = view.findViewById(R.id.contactsListViewiffiff)
        selectedIndex = view.findViewById(R.id.selectedIndex)
        selectedIndexHolder= view.findViewById(R.id.index_holder)
        sideIndexLL =view.findViewById(R.id.side_index_ll)
        rationaleRL= view.findViewById(R.id.rational_layout_rv)
        settingsRL = view.findViewById(R.id.settings_layout_rv)
        acceptBtn = view.findViewById(R.id.accept_btn)
        laterBtn = view.findViewById(R.id.later_btn)
        settingsBtn= view.findViewById(R.id.settings_btn)
        view.findViewById<TextView>(R.id.empty_contacts_text)
        inputSearchET = view.findViewById(R.id.search)
        contactsListLV= view.findViewById(R.id.contactsListViewiffiff)
        progressBar = view.findViewById(R.id.progressBar)
        view.findViewById<TextView>(R.id.rationale_text)
        searchCloseImg= view.findViewById(R.id.search_close)
        closeIconImg = view.findViewById(R.id.close_icon_iv)
        shimmerFrameLayoutContainer = view.findViewById(R.id.ll_shimmer_frame_layout_container)
        sideIndexLL= view.findViewById(R.id.side_index_ll)
        selectedIndex= view.findViewById(R.id.selectedIndex)
        selectedIndexHolder= view.findViewById(R.id.index_holder)
        contactsListLV= view.findViewById(R.id.contactsListViewiffiff)
        shimmerFrameItem1 = view.findViewById(R.id.sfl_item1)
        shimmerFrameItem2 = view.findViewById(R.id.sfl_item2)
        shimmerFrameItem3 = view.findViewById(R.id.sfl_item3)
        shimmerFrameItem4 = view.findViewById(R.id.sfl_item4)
        toolBarTitle= view.findViewById(R.id.toolbar_title)
        fab = view.findViewById(R.id.done_button)

        val toolbar = view.findViewById<MaterialToolbar>(R.id.materialToolbar)
        toolbar.visibility = View.VISIBLE

        toolBarTitle.text = getString(R.string.new_group_modal)

        // The done button appears only in picker mode and returns the selection.
        if(isPicker) {
            fab.visibility = View.VISIBLE
            fab.setOnClickListener {
                returnSelectedContacts()
            }
        }

        // Created on the main looper, because handleMessage touches views and calls
        // requireActivity.
        handler = Handler(Looper.myLooper()!!, this)
        contactsAdapter = ContactsAdapter(
            requireContext(),
            displayedContacts,
            isPicker,
            pickerMultipleChoice,
            this
        )
        sideIndexLL.setOnClickListener { }
        GestureDetector(requireContext(), SideIndexGestureListener(this))
        // Keeps sideIndexHeight at the laid-out height after each layout pass; showContacts
        // overrides it when data arrives.
        sideIndexLL.viewTreeObserver.addOnGlobalLayoutListener {
            sideIndexHeight = sideIndexLL.height
        }
        rootDecorView = requireActivity().window.decorView
        rootDecorView!!.viewTreeObserver.addOnGlobalLayoutListener(DecorLayoutListener(this))
        writeLog.log(
            requireActivity(),
            ContactsList::class.java,
            "Contact list size: ${displayedContacts.size}"
        )
        val layoutManager = LinearLayoutManager(activity)
        contactsListLV.layoutManager = layoutManager
        contactsListLV.setHasFixedSize(true)
        // Uses the custom divider drawable when it resolves; otherwise the decoration keeps its
        // default divider.
        val itemDecor = DividerItemDecoration(
            contactsListLV.context,
            layoutManager.orientation
        ).apply {
            ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.contacts_divider
            )?.let { d -> setDrawable(d) }
        }
        contactsListLV.addItemDecoration(itemDecor)
        contactsListLV.adapter = contactsAdapter
        // The status goes through the handler as what 13 with "loadAdapter" or "rational" instead
        // of updating the views directly.
        viewModel.permissionGranted.observe(viewLifecycleOwner) { granted ->
            handler?.sendMessage(Message.obtain(handler, 13, if (granted) "loadAdapter" else "rational"))
        }
        viewModel.contacts.observe(viewLifecycleOwner) { showContacts(it) }
        newContactBtn.setOnClickListener {
            returnSelectedContacts()
        }
        settingsBtn.setOnClickListener {
            val permission =
                requireContext().packageManager.checkPermission(
                    "android.permission.READ_CONTACTS",
                    requireContext().packageName
                )
            // The grant is checked again here, so returning from settings with the permission on
            // goes straight to loading placeholders. Without it the app's system settings open.
            if (permission == PackageManager.PERMISSION_GRANTED) {
                shimmerFrameItem1.startShimmer()
                shimmerFrameItem2.startShimmer()
                shimmerFrameItem3.startShimmer()
                shimmerFrameItem4.startShimmer()
                shimmerFrameLayoutContainer.visibility = View.VISIBLE
                showLayout("loadAdapter")
            } else {
                shimmerFrameLayoutContainer.visibility = View.GONE
                showLayout("settings")
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null)))
            }
        }
        // When the permission is denied, it is requested with request code 1. No result callback
        // is handled here, so the next onResume check picks up the new state. When it is already
        // granted, the placeholders and the list area are shown.
        acceptBtn.setOnClickListener {
            val permission =
                requireContext().packageManager.checkPermission(
                    "android.permission.READ_CONTACTS",
                    requireContext().packageName
                )
            if (permission == PackageManager.PERMISSION_DENIED) {
                val permissionsList = arrayOf("android.permission.READ_CONTACTS")
                requestPermissions(permissionsList, 1)
            } else {
                shimmerFrameItem1.startShimmer()
                shimmerFrameItem2.startShimmer()
                shimmerFrameItem3.startShimmer()
                shimmerFrameItem4.startShimmer()
                shimmerFrameLayoutContainer.visibility = View.VISIBLE
                showLayout("loadAdapter")
            }
        }
        // Both the later button and the close icon end the host activity without setting a result.
        laterBtn.setOnClickListener {
            requireActivity().finish()
        }
        closeIconImg.setOnClickListener {
            requireActivity().finish()
        }
        // Hides the keyboard when the search field loses focus.
        inputSearchET.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                ManageUI.hideKeyboard(requireContext(), inputSearchET.windowToken)
            }
        }
        // The clear icon is shown only while the field has text.
        inputSearchET.doAfterTextChanged { text ->
            searchCloseImg.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // Kind 8 is InputWatcher's last (else) kind: the contacts search.
        inputSearchET.addTextChangedListener(InputWatcher(8, this))
    }

    // Maps the touch position on the side index to a letter and scrolls the list to its section
    private fun scrollToSelectedIndex() {
        // Splits the height into indexListSize equal slots. Example: a height of 1000 with 20
        // letters gives 50 px slots, so a touch at y = 130 picks index 2. With no letters the slot
        // is infinite and the index is 0.
        val letterHeight = sideIndexHeight.toDouble() / indexListSize
        var index = (sideIndexY / letterHeight).toInt()
        // The index is clamped to both lists and to zero before use. The empty check after the
        // clamps stops the lookups when either list is empty.
        if (index >= sectionPositions.size) {
            index = sectionPositions.size - 1
        }
        if (index >= sideIndexLetters.size) {
            index = sideIndexLetters.size - 1
        }
        if (index < 0) {
            index = 0
        }
        if (sideIndexLetters.size == 0 || sectionPositions.size == 0) {
            return
        }
        selectedIndex.text = sideIndexLetters[index]?.uppercase(Locale.getDefault())
        selectedIndexHolder.visibility = View.VISIBLE
        // Adding index counts the headers inserted before this section. With Anna, Alex, Bob,
        // section 1 starts at contact 2, so row 2 + 1 = 3 is the B header.
        var position = sectionPositions[index] + index
        if (position > totalItemCount) {
            position = totalItemCount
        }
        // Offset 0 places the chosen row at the top of the list.
        val mLayoutManager = contactsListLV.layoutManager as LinearLayoutManager?
        mLayoutManager!!.scrollToPositionWithOffset(position, 0)
    }

    /**
     * Builds the Hilt wrapper context only once; both onAttach and getContext call this.
     */
    private fun initializeComponentContext() {
        if (componentContext == null) {
            val context = super.getContext()
            componentContext = FragmentComponentManager.createContextWrapper(context, this)
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    /**
     * Double-checked locking creates the component manager once, even when several threads call
     * this.
     */
    final override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    /**
     * Reaches the singleton component through the fragment component and assigns the lateinit
     * managers. It must run before onViewCreated uses writeLog.
     */
    private fun inject() {
        if (!injected) {
            injected = true
            val singletonComponent =
                (generatedComponent() as FragmentComponentImpl).singletonComponent
            singletonComponent.gtmUtils()
            writeLog = singletonComponent.writeLog()
            contactsManager = singletonComponent.manageContacts()
            singletonComponent.manageNumbersProvider.get()
            UIManage = singletonComponent.manageUI()
            singletonComponent.manageMoreMenuProvider.get()
        }
    }

    override fun onListUpdated() {
        // Handler() binds to the calling thread's looper, here the main one. The 100 ms delay lets
        // the adapter refresh before the scroll.
        Handler().postDelayed({
            contactsListLV.scrollToPosition(0)
        }, 100)
    }

    /**
     * Serializes selectedContacts with Gson into the "selectedContacts" extra, sets RESULT_OK and
     * closes the host activity, after first hiding the keyboard.
     */
    fun returnSelectedContacts() {
        ManageUI.hideKeyboard(requireContext(), contactsListLV.windowToken)
        val returnIntent = Intent().apply {
            val selectedContactsJson = Gson().toJson(selectedContacts)
            Log.d("debug_d", "selectedContacts=$selectedContactsJson")
            putExtra("selectedContacts", selectedContactsJson)
        }
        requireActivity().setResult(Activity.RESULT_OK, returnIntent)
        requireActivity().finish()
    }

    /**
     * Shows one of three panes. Any status other than "rational" or "settings" shows the list, and
     * the shimmer container is left as it is.
     */
    fun showLayout(status: String) {
        settingsRL.visibility = View.GONE
        rationaleRL.visibility = View.GONE
        contactsListLV.visibility = View.GONE
        if(status == "rational") {
            rationaleRL.visibility = View.VISIBLE
        } else if(status == "settings") {
            settingsRL.visibility = View.VISIBLE
        } else {
            contactsListLV.visibility = View.VISIBLE
        }
    }

    /**
     * Only what 13 is handled. The view model and activity are read on the main thread before the
     * IO coroutine starts, and loadContacts then runs on that coroutine. Returning false lets the
     * handler's own handleMessage run as well.
     */
    override fun handleMessage(message: Message): Boolean {
        if (message.what == 13) {
            val status = message.obj as String
            showLayout(status)
            if(status == "loadAdapter") {
                val vm = viewModel
                val activity = requireActivity()
                CoroutineScope(Dispatchers.IO).launch {
                    vm.loadContacts(activity)
                }
            }
        }
        return false
    }

    /**
     * Hilt's factory wraps the default one, so viewModels() can build injected view models.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Returns null while detached unless the fix is disabled; otherwise it returns the Hilt
     * wrapper around the host context.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !disableGetContextFix) {
            return null
        }
        initializeComponentContext()
        return componentContext
    }

}
