/*
 * Stand-in for DataDroid's Request (no registry serves DataDroid): the app only passes it on.
 */
package com.foxykeep.datadroid.requestmanager;

public class Request {
}
