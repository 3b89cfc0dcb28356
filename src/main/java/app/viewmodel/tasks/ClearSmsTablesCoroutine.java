package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SmsViewModel;

import database.SmsDaoImpl;

public final class ClearSmsTablesCoroutine extends u8.h_2 implements A8.p_2 {
	public final SmsViewModel this$0;

	public ClearSmsTablesCoroutine(SmsViewModel smsViewModel, s8.f_2 continuation) {
		super(2, continuation);
		this.this$0 = smsViewModel;
	}

	@Override
	public final s8.f_2 d(Object obj, s8.f_2 continuation) {
		return new ClearSmsTablesCoroutine(this.this$0, continuation);
	}

	@Override
	public final Object f(Object obj) {
		u2.e_2.z(obj);
		SmsViewModel smsViewModel = this.this$0;
		// Each clear statement runs in its own transaction
		SmsDaoImpl dao = smsViewModel.repository.dao;
		J0.v_2 db = dao.db;
		// The second clear starts only after the first has finished; an exception from the first
		// skips the second.
		db.b();
		J0.C_2 statement = dao.firstClearStatement;
		O0.j compiled = statement.a();
		// The outer finally returns the compiled statement to its owner even when the execution or
		// the transaction calls throw.
		try {
			db.c();
			try {
				compiled.b();
				db.o();
			} finally {
				db.j();
			}
		} finally {
			statement.j(compiled);
		}
		SmsDaoImpl dao2 = smsViewModel.repository.dao;
		J0.v_2 db2 = dao2.db;
		db2.b();
		J0.C_2 statement2 = dao2.secondClearStatement;
		O0.j compiled2 = statement2.a();
		try {
			db2.c();
			try {
				compiled2.b();
				db2.o();
			} finally {
				db2.j();
			}
		} finally {
			statement2.j(compiled2);
		}
		return o8.k_2.a;
	}

	@Override
	public final Object invoke(Object coroutineScope, Object continuation) {
		return ((ClearSmsTablesCoroutine) d((K8.x_2) coroutineScope, (s8.f_2) continuation)).f(o8.k_2.a);
	}
}
