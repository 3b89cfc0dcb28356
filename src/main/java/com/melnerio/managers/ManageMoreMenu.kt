package com.melnerio.managers

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** The "more" menu the server sends, kept in the "more_menu" preferences (more_menu_list, recharge_menu_item ...). */
class ManageMoreMenu @Inject constructor(@ApplicationContext context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("more_menu", Context.MODE_PRIVATE)
}
