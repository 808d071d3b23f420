/*
 * Connects Lua code in the Corona runtime to the ApplifierImpact video ad library. invoke
 * registers seven Lua functions, each backed by a LuaLoader method that reads arguments from the
 * Lua stack, calls ApplifierImpact, and pushes a result. Ad callbacks reach ImpactListener, which
 * forwards them to dispatchEvent; it posts to the UI thread and then sends a task through the
 * stored runtime dispatcher, which calls the Lua listener held in fListener with an event table.
 * The static fListener, fDispatcher and callResult are shared by every instance. init is the only
 * code that constructs ApplifierImpact; the other functions go through ApplifierImpact.instance.
 */
package plugin.impact;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.applifier.impact.android.ApplifierImpact;
import com.applifier.impact.android.IApplifierImpactListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the Lua interface for a Corona plugin.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    // This is the registry listener for the event listener callback
    protected static int fListener;
    // This is the Runtime dispatcher used for dispatching events
    protected static CoronaRuntimeTaskDispatcher fDispatcher;
    // Result returned to Lua by the most recent library call
    protected static boolean callResult;
	
    // This is the Tag for Logging
    private static final String TAG = "plugin.impact";

    /**
     * An empty value means init has not yet accepted a gameId. initialize resets it, and a
     * non-empty value makes later init calls return true without building ApplifierImpact again.
     */
    private String fGameId = "";
    
    /**
     * Because initialize runs first, construction throws IllegalArgumentException when no Corona
     * activity exists, and the instance is then never registered for lifecycle callbacks.
     */
    public LuaLoader() {
        initialize();
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Initialize the plugin, etc.
     */
    protected void initialize() {
        Log.d("Corona", "LuaLoader(Impact) Initializing...");
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null.");
        }
        
        // Reset the game id and the event listener reference
        fGameId = "";
        // REFNIL marks that no Lua listener is held. fListener is static, so this reset applies
        // across all instances.
        fListener = CoronaLua.REFNIL;
        
    }

    /**
     * Called when this library is first loaded into the given Lua state. Constructs the library and
     * adds any additional Android specific functions.
     *
     * @param L Pointer to the Lua state that the library is being loaded into.
     * @return Returns 1 if successful.
     */
    @Override
    public int invoke(LuaState L) {
    	// Running initialize again on each load clears the stored gameId and listener. This lets
    	// init accept a gameId again after the library is reloaded.
    	initialize();
    	
        final NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
            new InitImpact(),
            new ShowImpact(),
            new SetRewardKey(),
            new ResetRewardKey(),
            new GetRewardKeys(),
            new GetRewardInfo(),
            new HideImpact(),
        };
        
        // Corona passes the module name as the first argument. register builds the module table
        // under that name, and the 1 returned reports that table as the single Lua result.
        final String libName = L.toString( 1 );
        L.register(libName, luaFunctions);      
        
        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
    	// onLoaded creates a dispatcher only when none is held. onStarted below replaces it
    	// unconditionally, so events target the runtime that started most recently.
    	if (fDispatcher == null) {
    		fDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
    	}

    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
    	fDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        // Points ApplifierImpact at the current activity after a resume. Any exception is logged
        // and swallowed so that the resume callback still returns normally.
        try{
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        	if (activity != null) {
        		ApplifierImpact.instance.changeActivity( activity );
        	}
        } catch(Exception ex)
        {
            ex.printStackTrace();
        	Log.e("Corona", ex.toString());
        	Log.e("Corona", "Failed to resume Impact.");
        }
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
    	// Deleting the registry reference lets Lua collect the listener function. After both
    	// fields are cleared, dispatchEvent finds no dispatcher and sends nothing.
    	LuaState L = runtime.getLuaState();
    	// Release the Lua listener reference
    	CoronaLua.deleteRef(L, fListener);
        fListener = CoronaLua.REFNIL;
        fDispatcher = null;
    }
    
    
    /**
     * Maps each ApplifierImpact callback to a status name for dispatchEvent. Only
     * onCampaignsFetchFailed sets isError to true.
     */
    public class ImpactListener implements IApplifierImpactListener {

    	@Override
		public void onImpactClose() {
			dispatchEvent(false, "onImpactClose",  "");
		}

		@Override
		public void onImpactOpen() {
			dispatchEvent(false, "onImpactOpen",  "");
		}

		@Override
		public void onVideoStarted() {
			dispatchEvent(false, "onVideoStarted",  "");
		}

		@Override
		public void onVideoCompleted(String rewardItemKey, boolean skipped) {
			// The skipped flag picks one of two status names. The reward key goes with either one,
			// so Lua can tell which item the video was for.
			if (skipped){
				dispatchEvent(false, "onVideoCompletedSkipped",  rewardItemKey);
			}else{
				dispatchEvent(false, "onVideoCompletedOK",  rewardItemKey);
			}
		}

		@Override
		public void onCampaignsAvailable() {
			dispatchEvent(false, "onCampaignsAvailable",  "");
		}

		@Override
		public void onCampaignsFetchFailed() {
			dispatchEvent(true, "onCampaignsFetchFailed",  "");
		}
    }
    
    /**
     * Argument 1 is an options table with gameId, debugMode and testMode; argument 2 is an
     * optional listener. One boolean is returned. For example, a first call init({gameId="g"}, fn)
     * leaves both modes at their default of true, constructs ApplifierImpact and returns true. A
     * second call only logs a warning and returns true.
     */
    public int init (LuaState L) {
    	callResult = false;
   	 try {
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		Log.d("Corona", "LuaLoader(Impact) Init");
	   	int listenerIndex = 2; 
        // The listener is stored only if argument 2 passes isListener for the "impactListener"
        // event name. Otherwise fListener keeps its current value, which is REFNIL after invoke.
        if ( CoronaLua.isListener( L, listenerIndex, "impactListener" ) ) {
            fListener  = CoronaLua.newRef(L, listenerIndex);
        }
        
        String gameId = null;
        // Both flags default to true when the matching option field is nil.
        Boolean isDebug = true;
        Boolean isTest = true;
        
        // getField pushes the field value onto the top of the stack, where index -1 reads it. The
        // value is popped after it is read.
        L.getField(1, "gameId");

        if(!L.isNil(-1) )
        {
        	gameId = L.toString( -1 );
            Log.d("Corona", "LuaLoader(Impact) " + gameId); 
            L.pop(1);
        }else{
        	Log.d("Corona", "LuaLoader(Impact) it seems like unpopped L is nil @ gameId!!");
        }
        
        L.getField(1, "debugMode");

        if(!L.isNil(-1) )
        {
        	isDebug = L.toBoolean( -1 );
            Log.d("Corona", "LuaLoader(Impact) " + isDebug); 
            L.pop(1);
        }else{
        	Log.d("Corona", "LuaLoader(Impact) it seems like unpopped L is nil @ isDebug!!");
        }
        
        L.getField(1, "testMode");

        if(!L.isNil(-1) )
        {
        	isTest = L.toBoolean( -1 );
            Log.d("Corona", "LuaLoader(Impact) " + isTest); 
            L.pop(1);
        }else{
        	Log.d("Corona", "LuaLoader(Impact) it seems like unpopped L is nil @ isTest!!");
        }
        
        // Only the first accepted gameId triggers construction. Later calls keep the stored id
        // even if they pass a different one.
        if ("" == fGameId) 
        {
	        if (gameId != null) 
	        {
	        	fGameId = gameId;
	        	// Debug and test modes are set on the class before the constructor runs.
	        	ApplifierImpact.setDebugMode(isDebug);
			    ApplifierImpact.setTestMode(isTest);
	        	try{
	        		if (activity != null)
	        		{
					    // The new object is not stored here. The other wrappers reach the library
					    // only through ApplifierImpact.instance.
					    new ApplifierImpact( activity, fGameId, new ImpactListener() );		  
					    callResult = true;
	        		}else{
	        			Log.e("Corona", "Can't init impact without activity.");
	        		}
	            }catch(Exception aex){
	            	aex.printStackTrace();
	            	Log.e("Corona", "Error Initializing Applifier Impact.");
	            	Log.e("Corona", aex.toString());
	            }
	        } else {
	            Log.i("Corona", "LuaLoader(Impact) needs a gameId.");
	            callResult = false;
	        }    
        } else {
            Log.v("Corona", "WARNING: plugin.impact.init() should only be called once. The gameId has already been set to :"+ fGameId + ".");
            callResult = true;
        }
        
	   	 } catch (Exception ex) {
	         ex.printStackTrace();
	         Log.e("Corona", ex.toString());
	         Log.e("Corona", "Exception in LuaLoader(Impact) init");
	         callResult = false;
	   	 }
    	// callResult is pushed even after an exception, so Lua always receives exactly one boolean
    	// from init.
    	L.pushBoolean(callResult);
		return 1;
    }
    /**
     * Sends an event to the registered Lua listener through the runtime dispatcher, scheduled from the UI thread.
     * Nothing is sent if no dispatcher has been set.
     * 
     * @param isError (boolean) whether the event results from an error callback
     * @param status (String) name of the Impact callback that caused the event
     * @param rewardKey (String) reward item key; added to the event only when not empty
     */
    protected int dispatchEvent(final Boolean isError, final String status, final String rewardKey) {
    	Log.i("Corona", "LuaLoader(Impact) Should dispatchEvent -> " + status); 
    	// Copying the dispatcher into a local fixes the target at call time. The later task still
    	// uses it even if onStarted or onExiting changes the field.
    	final CoronaRuntimeTaskDispatcher myDispatcher = fDispatcher;

    	try {
    		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    		// Without an activity nothing is scheduled, and the event is dropped.
    		if ( activity != null ) 
        	{
    	    	CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
    	    	    @Override
    	    	    public void run() {
    	    	        CoronaRuntimeTask task = new CoronaRuntimeTask() {

    	    		            @Override
    	    		            public void executeUsing(CoronaRuntime runtime) {
    	    		            	try {
    			    	    	    	LuaState luaState = runtime.getLuaState();
    			    	    			// Pushes the function referenced by fListener, read when
    			    	    			// the task runs. It becomes the function invoked by
    			    	    			// call(1, 0) below.
    			    	    			luaState.rawGet(LuaState.REGISTRYINDEX,fListener);
    			    	    			int tableSize = 2;
    			    	    			// The table gets a third slot only for a non-null reward
    			    	    			// key. The callbacks pass the literal "" for events that
    			    	    			// have no key. For example, onVideoCompleted("coins",
    			    	    			// false) yields {isError=false,
    			    	    			// status="onVideoCompletedOK", rewardKey="coins"}.
    			    	    			if(rewardKey!=null && rewardKey!=""){
    			    	    				tableSize++;
    			    	    			}
    			    	    			luaState.newTable(0, tableSize );
    		    	    			    // getTop gives the table's absolute index. setField can
    		    	    			    // then keep addressing the table while values are pushed
    		    	    			    // above it.
    		    	    			    int luaTableStackIndex = luaState.getTop();
    		    	    			       	    	    			    
    		    	    			    luaState.pushBoolean(isError);		    	    			    
    		    	    			    luaState.setField( luaTableStackIndex, "isError" );
    		    	    	    
    		    	    			    luaState.pushString(status);		    	    			    
    		    	    			    luaState.setField( luaTableStackIndex, "status" );
    		    	    			   
    		    	    			    if(tableSize==3){
        			    	    			luaState.pushString(rewardKey);
        		    	    			    luaState.setField( luaTableStackIndex, "rewardKey" );
    		    	    			    }
		    		    	    		
	    		    	    			// Calls the listener with the event table as its one
	    		    	    			// argument and no results. This pops both the function and
	    		    	    			// the table.
	    		    	    			luaState.call(1, 0);
		    	    		        } catch (Exception ex) {
		    	                        ex.printStackTrace();
		    	                        Log.e("Corona", ex.toString());
		    	    		        }
    		        	
    		            }
    		        };
    		        
    		        //code executed on the UI thread
    		        if (myDispatcher != null) 
    		        {
    		        	// send hands the task to the runtime, which later runs executeUsing with
    		        	// its Lua state.
    		        	myDispatcher.send( task );
    		        } else {
    		            Log.v("Corona", "LuaLoader(Impact) Can't do anything without a dispatcher!");
    		        }
    	    	    }
    	    	});
    		}
        } catch (Exception ex) {
            ex.printStackTrace();
        	Log.e("Corona", ex.toString());
        	Log.e("Corona", "Error in LuaLoader(Impact) dispatchEvent.");
        } 
        // The return value is always 0, whether or not an event was scheduled.
        return 0;
    
    
    }
    
    /**
     * Reads five optional fields from the table at argument 1 and renames them to library option
     * keys. For example, disableOfferScreen becomes noOfferScreen, gamerSID becomes sid and
     * muteSounds becomes muteVideoSounds. The result is the library's boolean, or false after an
     * exception.
     */
    public int showImpact(LuaState L) {
    	Log.v("Corona", "LuaLoader(Impact) showImpact");
    	callResult = false;
   	 	try {
	        boolean hasOptions = false;
	        HashMap<String, Object> options = new HashMap<String, Object>();
	        L.getField(1, "disableOfferScreen");

	        if(!L.isNil(-1) )
	        {
	        	options.put("noOfferScreen", L.toBoolean( -1 ));
	        	hasOptions = true; 
	        	L.pop(1);
	        }else{
	        	Log.d("Corona", "LuaLoader(Impact) it seems like unpopped L is nil @ disableOfferScreen!!");
	        }
	        
	        L.getField(1, "openAnimated");

	        if(!L.isNil(-1) )
	        {
	        	options.put("openAnimated", L.toBoolean( -1 ));
	        	hasOptions = true; 
	        	L.pop(1);
	        }else{
	        	Log.d("Corona", "LuaLoader(Impact) it seems like unpopped L is nil @ openAnimated!!");
	        }
	        
	        L.getField(1, "gamerSID");

	        if(!L.isNil(-1) )
	        {
	        	// gamerSID is read as a string. The other four fields are read as booleans.
	        	options.put("sid", L.toString( -1 ));
	        	hasOptions = true; 
	        	L.pop(1);
	        }else{
	        	Log.d("Corona", "LuaLoader(Impact) it seems like unpopped L is nil @ gamerSID!!");
	        }
	        
	        L.getField(1, "muteSounds");

	        if(!L.isNil(-1) )
	        {
	        	options.put("muteVideoSounds", L.toBoolean( -1 ));
	        	hasOptions = true; 
	        	L.pop(1);
	        }else{
	        	Log.d("Corona", "LuaLoader(Impact) it seems like unpopped L is nil @ muteSounds!!");
	        }
	        
	        L.getField(1, "unlockVideoOrientation");

	        if(!L.isNil(-1) )
	        {
	        	options.put("useDeviceOrientationForVideo", L.toBoolean( -1 ));
	        	hasOptions = true; 
	        	L.pop(1);
	        }else{
	        	Log.d("Corona", "LuaLoader(Impact) it seems like unpopped L is nil @ unlockVideoOrientation!!");
	        }
	        
	        Log.d("Corona", "Current Reward Item Key: " + ApplifierImpact.instance.getCurrentRewardItemKey());
	        // The options map is used only if at least one field was non-nil. For example,
	        // showImpact({muteSounds=true}) passes {muteVideoSounds=true}, while showImpact({})
	        // calls the no-argument form.
	        if(hasOptions)
	        {
	        	callResult = ApplifierImpact.instance.showImpact( options );
	        } else {
	            callResult = ApplifierImpact.instance.showImpact();
	        }
	        
        } catch (Exception ex) {
            ex.printStackTrace();
        	Log.e("Corona", ex.toString());
        	Log.e("Corona", "Exception in LuaLoader(Impact) showImpact.");
        } 
    	L.pushBoolean(callResult);
		return 1;
    }
    
    /**
     * Argument 1 is the reward item key string. The current key is logged before and after the
     * change, and the result is true unless the library throws.
     */
    public int setRewardKey(LuaState L) {
    	Log.v("Corona", "LuaLoader(Impact) setRewardKey");
    	callResult = false;
   	 	try {
        
	        String rewardKey = L.toString( 1 );
	        Log.d("Corona", "Current Reward Item Key: " + ApplifierImpact.instance.getCurrentRewardItemKey());
	        ApplifierImpact.instance.setRewardItemKey(rewardKey);
	        Log.d("Corona", "Current Reward Item Key: " + ApplifierImpact.instance.getCurrentRewardItemKey());
	        callResult = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        	Log.e("Corona", ex.toString());
        	Log.e("Corona", "Exception in LuaLoader(Impact) setRewardKey.");
        } 
    	L.pushBoolean(callResult);
		return 1;
    }
    
    /**
     * Restores the library's default reward item. The result is true unless the library throws.
     */
    public int resetRewardKey(LuaState L) {
    	Log.v("Corona", "LuaLoader(Impact) resetRewardKey");
    	callResult = false;
   	 	try {
        
	        Log.d("Corona", "Current Reward Item Key: " + ApplifierImpact.instance.getCurrentRewardItemKey());
	        ApplifierImpact.instance.setDefaultRewardItemAsRewardItem();
	        Log.d("Corona", "Current Reward Item Key: " + ApplifierImpact.instance.getCurrentRewardItemKey());
	        callResult = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        	Log.e("Corona", ex.toString());
        	Log.e("Corona", "Exception in LuaLoader(Impact) resetRewardKey.");
        } 
    	L.pushBoolean(callResult);
		return 1;
    }
    
    /**
     * Returns the keys as a Lua array indexed from 1. For example, keys ["a","b"] become {[1]="a",
     * [2]="b"}. The table is the only return value, and callResult is set but not pushed here.
     */
    public int getRewardKeys(LuaState L) {
    	Log.v("Corona", "LuaLoader(Impact) getRewardKeys");
    	callResult = false;
   	 	try {
   		final ArrayList<String> rewards = ApplifierImpact.instance.getRewardItemKeys();   		
	    L.newTable(rewards.size(), 0);
	    // Fill the table as a Lua array starting at index 1
	    int index = 1;
	    for (String key : rewards) {
			L.pushString( key );
			// rawSet stores the top value into the table just below it and pops that value. The
			// table is back on top, ready for the next key.
			L.rawSet( -2, index++ );
		}
	    
	    callResult = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        	Log.e("Corona", ex.toString());
        	Log.e("Corona", "Exception in LuaLoader(Impact) getRewardKeys.");
        } 
		return 1;
    	
    }
    
    /**
     * Argument 1 names a reward key. The returned table uses the detail map's keys as field names
     * with string values, and it is the only value returned.
     */
    public int getRewardInfo(LuaState L	) {
    	Log.v("Corona", "LuaLoader(Impact) getRewardInfo");
    	callResult = false;
   	 	try {
        
	        String rewardKey = L.toString( 1 );
	        final Map<String, String> details = ApplifierImpact.instance.getRewardItemDetailsWithKey(rewardKey);
	        L.newTable(0, details.size());
	        
	        // The absolute index stays valid while each value is pushed above the table and moved
	        // into it by setField.
	        int tableIndex = L.getTop();
	        
	        Log.d("Corona", "TableIndex: " + tableIndex);
	        for (Map.Entry<String, String> entry : details.entrySet()) {
				L.pushString( entry.getValue() );
				L.setField( tableIndex, entry.getKey() );
			}
	        
	        callResult = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        	Log.e("Corona", ex.toString());
        	Log.e("Corona", "Exception in LuaLoader(Impact) getRewardInfo.");
        } 
		return 1;
    	
    }
    
    /**
     * Returns the library's boolean from hideImpact, or false if it throws.
     */
    public int hideImpact(LuaState L) {
    	Log.v("Corona", "LuaLoader(Impact) hideImpact");
    	callResult = false;
   	 	try {
        
	        callResult = ApplifierImpact.instance.hideImpact();
        } catch (Exception ex) {
            ex.printStackTrace();
        	Log.e("Corona", ex.toString());
        	Log.e("Corona", "Exception in LuaLoader(Impact) hideImpact.");
        } 
    	L.pushBoolean(callResult);
		return 1;
    }
    
    /**
     * Each of these inner classes gives one Lua function name through getName. Its invoke forwards
     * the same LuaState to the matching method of the enclosing LuaLoader.
     */
    private class InitImpact implements NamedJavaFunction {

	@Override
	public String getName() {
		
		return "init";
	}

	@Override
	public int invoke(LuaState L) {
		return init(L);
	}
    	
    }
    
    private class ShowImpact implements NamedJavaFunction {

		@Override
		public String getName() {
			
			return "showImpact";
		}

		@Override
		public int invoke(LuaState L) {
			return showImpact(L);
		}
    	
    }
    
    /**
     * Exposed to Lua as setRewardKey. The key must be the first argument, not a table field.
     */
    private class SetRewardKey implements NamedJavaFunction {

		@Override
		public String getName() {
			
			return "setRewardKey";
		}

		@Override
		public int invoke(LuaState L) {
			return setRewardKey(L);
		}
    	
    }
    
    private class ResetRewardKey implements NamedJavaFunction {

		@Override
		public String getName() {
			
			return "resetRewardKey";
		}

		@Override
		public int invoke(LuaState L) {
			return resetRewardKey(L);
		}
    	
    }
    
    private class GetRewardKeys implements NamedJavaFunction {

		@Override
		public String getName() {
			
			return "getRewardKeys";
		}

		@Override
		public int invoke(LuaState L) {
			return getRewardKeys(L);
		}
    	
    }
    
    /**
     * Exposed to Lua as getRewardInfo. The Lua caller receives a table and no boolean.
     */
    private class GetRewardInfo implements NamedJavaFunction {

		@Override
		public String getName() {
			
			return "getRewardInfo";
		}

		@Override
		public int invoke(LuaState L) {
			return getRewardInfo(L);
		}
    	
    }
    
    /**
     * Exposed to Lua as hideImpact. The Lua caller receives one boolean.
     */
    private class HideImpact implements NamedJavaFunction {

		@Override
		public String getName() {
			
			return "hideImpact";
		}

		@Override
		public int invoke(LuaState L) {
			return hideImpact(L);
		}
    	
    }
    
    
}
