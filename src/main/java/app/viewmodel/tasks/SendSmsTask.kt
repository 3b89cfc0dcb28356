/*
 * Sends one SMS. It stores the message locally as pending and makes sure a thread exists for the
 * number. It then calls the send API and passes each status that API emits to UpdateSmsStatus. A
 * missing thread, or one with a null number, is inserted new; otherwise the existing thread's
 * timestamp and text are updated. Both inserts run in explicit blocking transactions on the DAO's
 * database. The message's inserted row id is kept so that later status updates go to that row.
 */
package app.viewmodel.tasks

import android.app.Activity
import com.melnerio.model.SmsClass
import com.melnerio.model.SmsThread
import com.melnerio.ui.viewmodels.SmsViewModel
import com.melnerio.retrofit.ApiCallsRef
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

suspend fun sendSmsTask(
    viewModel: SmsViewModel,
    phoneNumber: String,
    activity: Activity,
    smsMessage: String?
) {
    val formattedPhoneNumber = viewModel.manageNumbers.formatNumber(phoneNumber)
    // Falls back to the display form of the raw number when no contact name is found.
    val contactName = viewModel.getContactName(activity, formattedPhoneNumber)
        ?: viewModel.manageNumbers.formatForDisplay(phoneNumber)

    val smsClass = SmsClass(0).apply {
        number = formattedPhoneNumber
        smsText = smsMessage
        smsTimeStamp = System.currentTimeMillis()
        status = "pending"
        seen = 0
    }

    val smsThreadObject = viewModel.repository.getSmsThread(formattedPhoneNumber)
    if (smsThreadObject == null || smsThreadObject.number == null) {
        val newThread = SmsThread(0).apply {
            number = formattedPhoneNumber
            this.contactName = contactName
            text = smsMessage
            timeStamp = smsClass.smsTimeStamp
        }
        // Insert the new thread inside a database transaction
        val threadDao = viewModel.repository.smsDao
        // Checks that the caller is not inside a suspending transaction before opening a blocking
        // one.
        threadDao.db.assertNotSuspendingTransaction()
        threadDao.db.beginTransaction()
        try {
            threadDao.threadInsertionAdapter.insertAndReturnId(newThread)
            threadDao.db.setTransactionSuccessful()
        } finally {
            threadDao.db.endTransaction()
        }
    } else {
        val idFromThread = smsThreadObject.id
        val threadName = smsThreadObject.contactName
        // Throws if smsMessage or the thread's stored name is null, before the message itself is
        // stored.
        viewModel.repository.updateThread(idFromThread, smsClass.smsTimeStamp, smsMessage!!, threadName!!)
    }

    // Insert the message inside a database transaction and keep its id
    val smsDao = viewModel.repository.smsDao
    smsDao.db.assertNotSuspendingTransaction()
    smsDao.db.beginTransaction()
    val smsId = try {
        val insertedId = smsDao.smsInsertionAdapter.insertAndReturnId(smsClass)
        smsDao.db.setTransactionSuccessful()
        insertedId
    } finally {
        smsDao.db.endTransaction()
    }

    // A null result skips status tracking, so the stored message keeps the status it was inserted
    // with.
    val result = viewModel.apiCalls.sendSms(formattedPhoneNumber, smsMessage!!, activity)

    if (result != null) {
        val statusFlow = result.onEach { UpdateSmsStatus(smsId, viewModel, activity).execute(it) }
        // Send errors are logged and reported.
        val caughtFlow = statusFlow.catch {
            viewModel.logger.logError(activity, ApiCallsRef::class.java, "OnError called for method sendSms,with error " + it.message)
            viewModel.apiCalls.reportError("sendSms", it)
        }
        // Suspends until the status flow completes or fails.
        caughtFlow.collect()
    }
}
