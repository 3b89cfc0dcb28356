/*
 * Empties SMS data through the view model's repository DAO by running its two shared clear
 * statements one after the other. invoke builds a fresh copy bound to the given continuation via
 * create and runs its invokeSuspend directly. Both statements run synchronously on the calling
 * thread and the body returns Unit without suspending.
 */
package app.viewmodel.tasks;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melnerio.ui.viewmodels.SmsViewModel;

import database.SmsDaoImpl;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ClearSmsTablesCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	public final SmsViewModel viewModel;

	public ClearSmsTablesCoroutine(SmsViewModel smsViewModel, Continuation continuation) {
		super(2, continuation);
		this.viewModel = smsViewModel;
	}

	@Override
	public final Continuation create(Object value, Continuation continuation) {
		return new ClearSmsTablesCoroutine(this.viewModel, continuation);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		// A failed resume result is rethrown here, before any database work starts.
		ResultKt.throwOnFailure(result);
		SmsViewModel smsViewModel = this.viewModel;
		// Each clear statement runs in its own transaction
		SmsDaoImpl dao = smsViewModel.repository.smsDao;
		RoomDatabase db = dao.db;
		// Room check that throws IllegalStateException when this blocking work is attempted inside
		// a suspending transaction.
		db.assertNotSuspendingTransaction();
		SharedSQLiteStatement statement = dao.firstClearStatement;
		// The compiled statement is lent by the shared statement and must go back through release,
		// which the outer finally does even when the update throws.
		SupportSQLiteStatement compiled = statement.acquire();
		try {
			db.beginTransaction();
			try {
				compiled.executeUpdateDelete();
				db.setTransactionSuccessful();
			} finally {
				// endTransaction commits only if setTransactionSuccessful ran; if
				// executeUpdateDelete throws, the work is rolled back.
				db.endTransaction();
			}
		} finally {
			statement.release(compiled);
		}
		// Reached only after the first statement committed; if the first throws, the second never
		// runs.
		SmsDaoImpl dao2 = smsViewModel.repository.smsDao;
		RoomDatabase db2 = dao2.db;
		db2.assertNotSuspendingTransaction();
		SharedSQLiteStatement statement2 = dao2.secondClearStatement;
		SupportSQLiteStatement compiled2 = statement2.acquire();
		try {
			db2.beginTransaction();
			try {
				compiled2.executeUpdateDelete();
				db2.setTransactionSuccessful();
			} finally {
				db2.endTransaction();
			}
		} finally {
			statement2.release(compiled2);
		}
		return Unit.INSTANCE;
	}

	@Override
	public final Object invoke(Object coroutineScope, Object continuation) {
		// The scope argument is cast but only passed to create, which ignores it.
		return ((ClearSmsTablesCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}
}
