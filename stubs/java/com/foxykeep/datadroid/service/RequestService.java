/*
 * Stand-in for DataDroid's RequestService (no registry serves DataDroid): only the Operation
 * contract that the app's sync implements.
 */
package com.foxykeep.datadroid.service;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;

public abstract class RequestService {

	public interface Operation {
		Bundle execute(Context context, Request request)
				throws ConnectionException, DataException, CustomRequestException;
	}
}
