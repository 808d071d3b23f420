/*
 * Exposes the Scoreloop Android SDK to Lua scripts running in a Corona runtime. registerModule
 * installs nine Lua functions in a global table named AAScoreloop and makes this object the
 * manager's score-submit observer. Most Scoreloop work is posted to the Android UI thread with
 * runOnUiThread. Functions that take a Lua callback pin it in the Lua registry, then send a
 * CoronaRuntimeTask back through a CoronaRuntimeTaskDispatcher. That task fetches the callback,
 * releases its reference and calls it with an event table whose name field matches the Lua
 * function name. Every invoke catches and prints its exceptions instead of raising a Lua error.
 */
package com.garvolio.chipchain;

import android.content.Context;
import android.content.Intent;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.model.AwardList;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManager;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.ArrayList;
import java.util.List;

public class AAScoreloop implements OnScoreSubmitObserver {
	/**
	 * Only registerModule reads this, to reach the Lua state that the functions are registered
	 * into.
	 */
	CoronaRuntime runtime;
	/**
	 * Used as the package context when the show functions build their Intents.
	 */
	Context context;
	AAScoreloop self;
	
	public AAScoreloop(Context context, CoronaRuntime runtime) {
		this.context = context;
		this.runtime = runtime;
		this.self = this;
	}

	/**
	 * Must run once the runtime's Lua state exists and before any script calls AAScoreloop
	 * functions.
	 */
	public void registerModule() {
		LuaState L = runtime.getLuaState();
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new AAScoreloopShowLeaderboards(),
				new AAScoreloopShowAchievements(),
				new AAScoreloopSetHighScore(),
				new AAScoreloopAwardAchievement(),
				new AAScoreloopLoadScores(),
				new AAScoreloopLoadAchievements(),
				new AAScoreloopLogin(),
				new AAScoreloopAskUserToAcceptTerms(),
				new AAScoreloopUserRejectedTermsOfService()
		};
		
		String libName = "AAScoreloop";
		// register leaves the library table on the Lua stack, so the pop keeps the stack balanced
		// for the caller.
		L.register(libName, luaFunctions);
		L.pop(1);
	
		// The shared ScoreloopManager singleton now reports score submissions to this instance.
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
	}
	
	@Override
	public void onScoreSubmit(int status, Exception error) {
	}
	
	/**
	 * Posts the game-end report to the UI thread, where this class makes its other manager calls;
	 * Lua gets no result or error back from it.
	 */
	private void _dispatchScoring(final double score, final int mode) {
        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	try {
            		ScoreloopManagerSingleton.get().onGamePlayEnded(score, mode);
            	} catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
	
	// A load that fails still answers its Lua callback, with an event that has isError true and no
	// data, and so releases the callback's registry reference.
	private static void _dispatchError(CoronaRuntimeTaskDispatcher dispatcher, final int luaFunctionReferenceKey, final String name) {
		dispatcher.send(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				try {
					LuaState L = runtime.getLuaState();
					// The callback is pushed before its reference is released; releasing first
					// would free the slot and lose the function.
					L.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
					L.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
					// The event table is sized for its two fields, name and isError.
					L.newTable(0, 2);
						L.pushString(name);
						L.setField(-2, "name");
						L.pushBoolean(true);
						L.setField(-2, "isError");
					// One argument, the event, is passed and any return values are discarded.
					L.call(1, 0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	public class AAScoreloopAwardAchievement implements NamedJavaFunction {
		@Override
		public String getName() {
			return "awardAchievement";
		}
		@Override
		public int invoke(LuaState L) {
			try {
				// A non-string first argument throws here; the catch prints it and nothing is
				// posted to the UI thread.
				final String _awardid = L.checkString(1);
		        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	try {
		            		// The award id is captured as a final local so the Runnable can read
		            		// it after invoke has returned.
		            		ScoreloopManagerSingleton.get().achieveAward(_awardid, false, true);
		            	} catch (Exception ex) {
		                    ex.printStackTrace();
		                }
		            }
		        });
			} catch (Exception ex) {
		        ex.printStackTrace();
		    }
        	// Zero results, so the Lua caller sees no return value whether or not the award call
        	// succeeded.
        	return 0;
		}
	}
	
	public class AAScoreloopUserRejectedTermsOfService implements NamedJavaFunction {
		@Override
		public String getName() {
			return "userRejectedTermsOfService";
		}
		@Override
		public int invoke(LuaState L) {
			try {
				// Null is passed so the call only queries the stored terms state without showing
				// any UI. If it throws, nil is the result.
				boolean rejected = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
				L.pushBoolean(rejected);
			} catch (Exception ex) {
		        ex.printStackTrace();
		        L.pushNil();
		    }
        	// Both branches push exactly one value, a boolean or nil, so one result is always
        	// reported.
        	return 1;
		}
	}
	
	public class AAScoreloopLoadAchievements implements NamedJavaFunction {
		@Override
		public String getName() {
			return "loadAchievements";
		}
		@Override
		public int invoke(LuaState L) {
			try {
				// If argument 1 is not a function this throws before any registry reference is
				// taken, so nothing is pinned and the callback is never called.
				L.checkType(1, LuaType.FUNCTION);
				// ref pops the top of the stack, so the callback is copied there first and
				// argument 1 stays in place.
				L.pushValue(1);
				// The callback is pinned in the Lua registry so it survives until the async result
				// arrives; the runtime task, or _dispatchError when the load fails, releases it.
				final int luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
				// Built on the Lua thread from L, so tasks sent later from the UI or SDK threads
				// run on this runtime's Lua thread.
				final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);

				// Holds a plain snapshot of each award so the Lua task never calls the manager.
				class _AchievementEntry {
					String _identifier = "";
					int _percentComplete = 0;
					_AchievementEntry(String identifier, int percentComplete) {
						_percentComplete = percentComplete;
						_identifier = identifier;
					}
				};
				
				// Use a Scoreloop continuation to return to the lua thread.
				class _LoadAchCont implements Continuation<Boolean> {
					int _luaFunctionReferenceKey;
					CoronaRuntimeTaskDispatcher _dispatcher;
					public _LoadAchCont(int luaFunctionReferenceKey, CoronaRuntimeTaskDispatcher dispatcher) {
						_luaFunctionReferenceKey = luaFunctionReferenceKey;
						_dispatcher = dispatcher;
					}
					public void withValue(Boolean aValue, Exception anException) {
						try {
							ScoreloopManager scoreloop = ScoreloopManagerSingleton.get();
							// A false or null value, or no loaded achievements, is a failed load.
							if (Boolean.TRUE.equals(aValue) && scoreloop.hasLoadedAchievements()) {
								List<_AchievementEntry> entries = new ArrayList<_AchievementEntry>();
								AwardList awardlist = scoreloop.getAwardList();
								List<String> identifiers = awardlist.getAwardIdentifiers();
								// percentComplete is either 0 or 100, since only achieved or not
								// achieved is known; an achieved award gives 100, any other gives
								// 0.
								for (String identifier : identifiers) {
									boolean isAchieved = scoreloop.isAwardAchieved(identifier);
									int percentComplete = 0;
									if (isAchieved)
										percentComplete = 100;
									_AchievementEntry entry = new _AchievementEntry(identifier, percentComplete);
									entries.add(entry);
								}
								// A final copy lets the anonymous task capture the list.
								final List<_AchievementEntry> _entries = entries;
								CoronaRuntimeTask task = new CoronaRuntimeTask() {
						            @Override
						            public void executeUsing(CoronaRuntime runtime) {
						            	try {
						            		LuaState L = runtime.getLuaState();
						            		L.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);
						            		L.unref(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);
						            		
						            		L.newTable(0, 2);
						            			L.pushString("loadAchievements");
						            			L.setField(-2, "name");
						            			// The array part is presized to the number of
						            			// entries.
						            			L.newTable(_entries.size(), 0);
						            				// The absolute stack index of the array stays valid
						            				// while each entry table is pushed above it.
						            				int luaTableStackIndex = L.getTop();
													int luaArrayIndex = 1;
													for (_AchievementEntry entry: _entries) {
														L.newTable(0, 2);
							            				
								            				L.pushString(entry._identifier);
							            	        		L.setField(-2, "identifier");
							            	        		
							            	        		L.pushInteger(entry._percentComplete);
							            	        		L.setField(-2, "percentComplete");
							            	        		
						            	        		// rawSet pops the entry table into the array, so
						            	        		// three awards fill data[1], data[2] and data[3] in
						            	        		// award-list order.
						            	        		L.rawSet(luaTableStackIndex, luaArrayIndex);
						            	        		luaArrayIndex = luaArrayIndex+1;
													}
						            			// Pops the array into the event table's data field,
						            			// leaving the callback and the event on the stack
						            			// for the call.
						            			L.setField(-2, "data");
							            	L.call(1, 0);
						            	} catch (Exception ex) {
						                    ex.printStackTrace();
						                }
						            }
								};
								_dispatcher.send(task);
							} else {
								if (anException != null)
									anException.printStackTrace();
								// The failure exception is only printed; the Lua side just sees
								// isError.
								_dispatchError(_dispatcher, _luaFunctionReferenceKey, "loadAchievements");
							}
						} catch (Exception ex) {
				            // An exception while reading the award list also ends in an error
				            // event, so the callback is still answered and released.
				            ex.printStackTrace();
				            _dispatchError(_dispatcher, _luaFunctionReferenceKey, "loadAchievements");
				        }
					}
				}
				
		        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
		        	public void run() {
		            	try {
							_LoadAchCont c = new _LoadAchCont(luaFunctionReferenceKey, dispatcher);
							// The continuation receives the load result later; withValue then
							// builds or fails the event.
							ScoreloopManagerSingleton.get().loadAchievements(c);
		        		} catch (Exception ex) {
		                    ex.printStackTrace();
		                }
		            }
		        });
			} catch (Exception ex) {
				ex.printStackTrace();
		    }
        	return 0;
		}
	}
	
	public class AAScoreloopLoadScores implements NamedJavaFunction {
		@Override
		public String getName() {
			return "loadScores";
		}
		@Override
		public int invoke(LuaState L) {
			try {
				// Argument 1 is the Scoreloop mode, 2 the player scope, 5 the range length and 6
				// the callback.
				final int mode = L.checkInteger(1);
				final String playerScope = L.checkString(2);
				L.checkString(3);
				L.checkInteger(4);
				final int numplayers = L.checkInteger(5);
				L.checkType(6, LuaType.FUNCTION);
				L.pushValue(6);
				// Same pinning as loadAchievements; the success task or _dispatchError releases
				// the reference.
				final int luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
				final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
				
				// Snapshot of one score row, built on the SDK side so the Lua task needs no SDK
				// objects.
				class _LeaderboardEntry {
					int _rank = 0;
					int _value = 0;
					String _name = "";
					_LeaderboardEntry(int rank, int value, String name) {
						_rank = rank;
						_value = value;
						_name = name;
					}
				};
				
				// Use a Scoreloop observer to return to the lua thread.
				class _Observer implements RequestControllerObserver {
					int _luaFunctionReferenceKey;
					CoronaRuntimeTaskDispatcher _dispatcher;

					public _Observer(int luaFunctionReferenceKey, CoronaRuntimeTaskDispatcher dispatcher) {
						_luaFunctionReferenceKey = luaFunctionReferenceKey;
						_dispatcher = dispatcher;
					}
					/**
					 * The exception is not forwarded; the callback gets an error event named
					 * loadScores.
					 */
					public void requestControllerDidFail(RequestController aRequestController, Exception anException) {
						_dispatchError(_dispatcher, _luaFunctionReferenceKey, "loadScores");
					}
					public void requestControllerDidReceiveResponse(RequestController aRequestController) {
						try {
							// The cast holds because this observer is attached only to the
							// ScoresController built below.
							ScoresController scoresController = (ScoresController) aRequestController;
							List<Score> scores = scoresController.getScores();
							List<_LeaderboardEntry> entries = new ArrayList<_LeaderboardEntry>();
							_LeaderboardEntry localPlayerEntry = null;
							// Fetched once and compared by login against each score's user.
							User localUser = Session.getCurrentSession().getUser();
							for (Score score: scores) {
								int rank = score.getRank();
								double value = score.getResult();
								User user = score.getUser();
								String name = user.getDisplayName();
								// The double result is narrowed to int by truncation toward zero,
								// so 1234.9 becomes 1234.
								_LeaderboardEntry entry = new _LeaderboardEntry(rank, (int) value, name);
								entries.add(entry);
								// If the local user appears more than once the last match wins;
								// with no match localPlayerEntry stays null.
								if (user.getLogin().equals(localUser.getLogin()))
									localPlayerEntry = entry;
							}
							final _LeaderboardEntry _localPlayerEntry = localPlayerEntry;
							final List<_LeaderboardEntry> _entries = entries;
							
							CoronaRuntimeTask task = new CoronaRuntimeTask() {
								@Override
								public void executeUsing(CoronaRuntime runtime) {
									try {
										LuaState L = runtime.getLuaState();
										L.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);
										L.unref(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);
										
										// Event fields are name, data and localPlayerScore.
										L.newTable(0, 3);
											L.pushString("loadScores");
				    	            		L.setField(-2, "name");
											L.newTable(_entries.size(), 0);
												int luaTableStackIndex = L.getTop();
												int luaArrayIndex = 1;
												for (_LeaderboardEntry entry: _entries) {
													L.newTable(0, 4);
				    	            				// The display name fills both playerID and alias.
				    	            				L.pushString(entry._name);
				    	            				L.setField(-2, "playerID");
				    	            				L.pushString(entry._name);
				    	            				L.setField(-2, "alias");
				    	            				L.pushInteger(entry._value);
				    	            	    		L.setField(-2, "value");
				    	            	    		L.pushInteger(entry._value);
				    	            	    		L.setField(-2, "formattedValue");
				    	            	    		// rank comes straight from the SDK score, not from
				    	            	    		// the position in this array.
				    	            	    		L.pushInteger(entry._rank);
				    	            	    		L.setField(-2, "rank");
			    	            	    		L.rawSet(luaTableStackIndex, luaArrayIndex);
			    	            	    		luaArrayIndex = luaArrayIndex+1;
												}
				    	            		// Pops the filled array into the event's data field.
				    	            		L.setField(-2, "data");
				    	            		// Builds the local player's row the same way as a data
				    	            		// row, outside the array.
				    	            		if (_localPlayerEntry != null) {
                                                L.newTable(0, 4);
                                                L.pushString(_localPlayerEntry._name);
                                                L.setField(-2, "playerID");
                                                L.pushString(_localPlayerEntry._name);
                                                L.setField(-2, "alias");
                                                L.pushInteger(_localPlayerEntry._value);
                                                L.setField(-2, "value");
                                                L.pushInteger(_localPlayerEntry._value);
                                                L.setField(-2, "formattedValue");
                                                L.pushInteger(_localPlayerEntry._rank);
                                                L.setField(-2, "rank");

                                            } else {
                                                // Setting the field to nil leaves localPlayerScore
                                                // absent from the event.
                                                L.pushNil();
                                            }
				    	            		L.setField(-2, "localPlayerScore");
				    	            	L.call(1, 0);
									} catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
								}
							};
							_dispatcher.send(task);
						} catch (Exception ex) {
	                        ex.printStackTrace();
	                    }
					}
				}
				
		        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
		        	@Override
		            public void run() {
		            	try {
		            		// The observer carries the registry key and dispatcher so the response
		            		// can reach the right Lua callback.
		            		ScoresController scoresController = new ScoresController(new _Observer(luaFunctionReferenceKey, dispatcher));
		    				// Only the exact, case-sensitive string FriendsOnly selects the
		    				// buddies list; any other scope selects the global list.
		    				if (playerScope.equals("FriendsOnly"))
		    					scoresController.setSearchList(SearchList.getBuddiesScoreSearchList());
		    				else
		    					scoresController.setSearchList(SearchList.getGlobalScoreSearchList());
		    				scoresController.setMode(mode);
		    				// numplayers sets how many scores are requested, e.g. 10 asks for a
		    				// range of ten.
		    				scoresController.setRangeLength(numplayers);
		    				// The range is requested for the current session user.
		    				scoresController.loadRangeForUser(Session.getCurrentSession().getUser());
		    			} catch (Exception ex) {
		                    ex.printStackTrace();
		                }
		            }
		        });
			} catch (Exception ex) {
		        ex.printStackTrace();
		    }
        	
        	return 0;
		}
	}
	
	public class AAScoreloopSetHighScore implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setHighScore";
		}
		@Override
		public int invoke(LuaState L) {
			try {
				// Argument 1 is the mode and argument 2 the score; the score stays a double, so
				// 12.5 is passed unchanged.
				int mode = L.checkInteger(1);
				double score = L.checkNumber(2);
				_dispatchScoring(score, mode);
			} catch (Exception ex) {
		        ex.printStackTrace();
		    }
        	return 0;
		}
	}
	
	public class AAScoreloopShowAchievements implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showAchievements";
		}
		@Override
		public int invoke(LuaState L) {
			try {
				// Started directly from the calling thread, unlike the Scoreloop calls that are
				// posted to the UI thread.
				Intent intent = new Intent(context, AchievementsScreenActivity.class);
				CoronaEnvironment.getCoronaActivity().startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
		    }
        	return 0;
		}
	}
	
	public class AAScoreloopShowLeaderboards implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showLeaderboards";
		}
		@Override
		public int invoke(LuaState L) {
			try {
				int mode = L.checkInteger(1);
				Intent intent = new Intent(context, LeaderboardsScreenActivity.class);
                // The mode reaches the leaderboards screen as an int extra keyed mode.
                intent.putExtra("mode", mode);
				CoronaEnvironment.getCoronaActivity().startActivity(intent);
			} catch (Exception ex) {
		        ex.printStackTrace();
		    }
        	return 0;
		}
	}
	
	public class AAScoreloopLogin implements NamedJavaFunction {
		@Override
		public String getName() {
			return "login";
		}
		@Override
		public int invoke(LuaState L) {
			try {
				// A non-function argument throws before a reference is taken, so no callback is
				// pinned.
				L.checkType(1, LuaType.FUNCTION);
				L.pushValue(1);
				final int luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
				final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
		        // The UI-thread hop and the dispatcher mean the callback runs on the Lua thread
		        // only after this invoke has returned.
		        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	try {
		            		CoronaRuntimeTask task = new CoronaRuntimeTask() {
								@Override
								public void executeUsing(CoronaRuntime runtime) {
									try {
										LuaState L = runtime.getLuaState();
										L.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
										L.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
										L.newTable(0, 2);
											L.pushString("login");
											L.setField(-2, "name");
											L.pushBoolean(true);
											// The event carries data set to true.
											L.setField(-2, "data");
										L.call(1, 0);
									} catch (Exception ex) {
		                                ex.printStackTrace();
		                            }
								}
							};
							dispatcher.send(task);
		            	} catch (Exception ex) {
		                    ex.printStackTrace();
		                }
		            }
		        });
			} catch (Exception ex) {
		        ex.printStackTrace();
		    }
        	return 0;
		}
	}
	
	public class AAScoreloopAskUserToAcceptTerms implements NamedJavaFunction {
		@Override
		public String getName() {
			return "askUserToAcceptTerms";
		}
		@Override
		public int invoke(LuaState L) {
			try {
				// Same callback pinning as the other callback functions; the task built in
				// withValue releases it.
				L.checkType(1, LuaType.FUNCTION);
				L.pushValue(1);
				final int luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
				final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
				
				// Use the Scoreloop continuation to return from Scoreloop to the lua
				// thread.
				
				class _Continuation implements Continuation<Boolean> {
					int _luaFunctionReferenceKey;
					CoronaRuntimeTaskDispatcher _dispatcher;
					public _Continuation(int luaFunctionReferenceKey, CoronaRuntimeTaskDispatcher dispatcher) {
						_luaFunctionReferenceKey = luaFunctionReferenceKey;
						_dispatcher = dispatcher;
					}
					public void withValue(Boolean aValue, Exception anException) {
						try {
							// A null or false value leaves isAccepted false; the exception is
							// printed only on that path.
							boolean isAccepted = false;
							if (aValue != null && aValue) {
								isAccepted = true;
							} else if (anException != null) {
								anException.printStackTrace();
							}
							final boolean _isAccepted = isAccepted;
							// The result is handed to the Lua thread as an event with name and
							// isAccepted.
							CoronaRuntimeTask task = new CoronaRuntimeTask() {
					            @Override
					            public void executeUsing(CoronaRuntime runtime) {
					            	try {
										LuaState L = runtime.getLuaState();
										L.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);
					            		L.unref(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);
						            	L.newTable(0, 2);
				            				L.pushString("askUserToAcceptTerms");
				            				L.setField(-2, "name");
				            				L.pushBoolean(_isAccepted);
				            				L.setField(-2, "isAccepted");
						            	L.call(1, 0);
					            	} catch (Exception ex) {
					                    ex.printStackTrace();
					                }
					            }
							};
							_dispatcher.send(task);
						} catch(Exception ex) {
							ex.printStackTrace();
						}
					}
				}
		        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	try {
		            		_Continuation c = new _Continuation(luaFunctionReferenceKey, dispatcher);
							// Only a user who has rejected the terms is shown the terms dialog,
							// with the continuation receiving the answer.
							if (ScoreloopManagerSingleton.get().userRejectedTermsOfService(null)) {
								ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(CoronaEnvironment.getCoronaActivity(), c);
							} else {
								// Otherwise the continuation is called at once with true, so the
								// callback reports isAccepted true without any UI.
								c.withValue(true, null);
							}
		            	} catch (Exception ex) {
		                    ex.printStackTrace();
		                }
		            }
		        });
			} catch (Exception ex) {
		        ex.printStackTrace();
		    }
        	return 0;
		}
	}
}
