/*
 * Debug overlay that switches named debug features on and off through a grid of 28 toggle buttons.
 * While showConfig is false only a small Debug button is painted, and pressing it opens the panel.
 * Once the panel is open, pointer releases drive Close, Run GC, the toggles, Select All, Clear All
 * and Enter Code. Each toggle's strName is its key in Debug: states are read from it at start, and
 * after any change every state is pushed to Debug and saved to storage. The same states are packed
 * into a hex code shown on screen, which can be typed back to restore them.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugView;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class DebugConfigView extends DebugView
{

	private GUIObject debugBtn, closeButton, nextButton, previousButton, runGCButton;
	private ArrayList<GUIObject> buttons;
	private GUIObject clearAllBtn, selectAllBtn;
	private GUIObject enterCodeBtn;
	private float bottomLineY;
	private float topLineY;
	private boolean nextPage;
	/**
	 * Hex form of the current toggle states, rebuilt by refreshCodeString after each change.
	 */
	private String codeStr;

	/**
	 * Static, so the open or closed state is shared by all instances and reset by _initStatic.
	 */
	public static boolean showConfig ;
	boolean blockDeallocation = false;

	public static void _initStatic() {
		DebugConfigView.showConfig = false;
	}

	public static void _deallocateStatic()
	{
	}
	public DebugConfigView(){
		initScreen();
	}

	public void deallocate(){

	}


	public void _deallocateClass()
	{
		// Re-entrancy guard: a nested call returns at once, and the flag is cleared at the end so
		// a later release can run.
		if (blockDeallocation) return;
		blockDeallocation = true;
		if (debugBtn != null)
			debugBtn._deallocateClass();
		debugBtn = null;


		if (closeButton != null)
			closeButton._deallocateClass();
		closeButton = null;

		// Releases each toggle before emptying the list.
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				if (buttons.elementAt(i) != null) {
					buttons.elementAt(i)._deallocateClass();
				}
			}
			buttons.removeAllElements();
		}
		buttons = null;

		if (clearAllBtn != null)
			clearAllBtn._deallocateClass();
		clearAllBtn = null;

		if (selectAllBtn != null)
			selectAllBtn._deallocateClass();
		selectAllBtn = null;

		if (runGCButton != null)
			runGCButton._deallocateClass();
		runGCButton = null;

		if (enterCodeBtn != null)
			enterCodeBtn._deallocateClass();
		enterCodeBtn = null;

		if (nextButton != null)
			nextButton._deallocateClass();
		nextButton = null;

		if (previousButton != null)
			previousButton._deallocateClass();
		previousButton = null;

		super._deallocateClass();
		blockDeallocation = false;

	}

	public void initScreen()
	{
		// The only control painted while the panel is closed.
		debugBtn = GUIObject.getStringGUIObject(ID, "Debug (9)", (int) (GameManager.screenWidth * 0.5f), (int)(GameManager.screenHeight * 0.1f), Bitmap.font.stringWidth("Debug (9)0") + 10, Bitmap.font.stringHeight() + 10);

		bottomLineY = GameManager.screenHeight * 0.89f;
		topLineY = GameManager.screenHeight * 0.10f;

		closeButton = createButton( "Close", 0.8f, 0.94f );
		runGCButton = createButton( "Run GC", 0.1f, 0.94f );

		clearAllBtn = createButton("Clear All",0.4f, 0.05f );
		selectAllBtn = createButton("Select All",0.6f, 0.05f );

		enterCodeBtn = createButton( "Enter Code", 0.8f, 0.05f );

		nextButton = createButton( "Next", 0.9f, 0.8f );
		previousButton = createButton( "Previous", 0.2f, 0.8f );


		// Order is part of the code format: the button at index i maps to bit i + 1. Inserting,
		// removing or reordering entries changes what existing codes mean.
		buttons = new ArrayList<>();

		// Labels double as Debug keys, and clearAll matches this first one by its exact text, so
		// renaming them changes behaviour.
		buttons.addElement( createDebugButton( "Top Level Debug (9)", 0.2f, 0.14f ) );
		buttons.addElement( createDebugButton( "Free Scroller", 0.2f, 0.21000001f ) );
		buttons.addElement( createDebugButton( "Gestures", 0.2f, 0.28f ) );
		buttons.addElement( createDebugButton( "Logger", 0.2f, 0.35f ) );
		buttons.addElement( createDebugButton( "Relation Viewer (P)", 0.2f, 0.42f ) );
		buttons.addElement( createDebugButton( "Ruler", 0.2f, 0.48999998f ) );
		buttons.addElement( createDebugButton( "Infinite HP", 0.2f, 0.56f ) );
		buttons.addElement( createDebugButton( "Entity names", 0.2f, 0.63f ) );
		buttons.addElement( createDebugButton( "FPS", 0.2f, 0.7f ) );
		buttons.addElement( createDebugButton( "Entity Selector", 0.2f, 0.77f ) );
		buttons.addElement( createDebugButton( "Spawn Points", 0.2f, 0.84f ) );

		buttons.addElement( createDebugButton( "Display Gameplay Attributes", 0.5f, 0.14f ) );
		buttons.addElement( createDebugButton( "Display Performance Attributes", 0.5f, 0.21000001f ) );
		buttons.addElement( createDebugButton( "Screen Recorder", 0.5f, 0.28f ) );
		buttons.addElement( createDebugButton( "Collisions And Paths (C)", 0.5f, 0.35f ) );
		buttons.addElement( createDebugButton( "Speed Controller", 0.5f, 0.42f ) );
		buttons.addElement( createDebugButton( "Show Grid (G)", 0.5f, 0.48999998f ) );
		buttons.addElement( createDebugButton( "Decoration Transparent", 0.5f, 0.56f ) );
		buttons.addElement( createDebugButton( "Bitmap debug", 0.5f, 0.63f ) );
		buttons.addElement( createDebugButton( "Infinite Jumps", 0.5f, 0.7f ) );
		buttons.addElement( createDebugButton( "Infinite Ammo", 0.5f, 0.77f ) );
		buttons.addElement( createDebugButton( "Sounds", 0.5f, 0.84f ) );

		buttons.addElement( createDebugButton( "Infinite Lives", 0.8f, 0.14f ) );
		buttons.addElement( createDebugButton( "High Damage", 0.8f, 0.21000001f ) );
		buttons.addElement( createDebugButton( "Entity Editor", 0.8f, 0.28f ) );
		buttons.addElement( createDebugButton( "Hide GameObjects", 0.8f, 0.35f ) );
		buttons.addElement( createDebugButton( "Show Entity Properties", 0.8f, 0.42f ) );
		buttons.addElement(createDebugButton( "Display Cinematic Attributes", 0.8f, 0.48999998f ) );

		// Starting state comes from Debug for each label: 1 if active, otherwise 0.
		for (int i = 0; i < buttons.size(); i++){
			int b =  Debug.isDebugActivated( buttons.elementAt(i).strName  )?1:0;
			buttons.elementAt(i).stateIndex = b;
		}

		// codeStr has to be set here before the first paintGUI draws it.
		refreshCodeString();
	}

	/**
	 * createButton and createDebugButton differ only in the last argument to getStringGUIObject
	 * (1.0f versus 0.8f). Both size the button to its label plus 10.
	 */
	private GUIObject createButton( String name, float cPX, float cPY ){
		return GUIObject.getStringGUIObject(ID, name, (int) (GameManager.screenWidth * cPX ),
				(int) (GameManager.screenHeight * cPY), Bitmap.font.stringWidth(name) + 10, Bitmap.font.stringHeight() + 10, 1.0f);
	}

	private GUIObject createDebugButton( String name, float cPX, float cPY ){
		return GUIObject.getStringGUIObject(ID, name, (int) (GameManager.screenWidth * cPX ),
				(int) (GameManager.screenHeight * cPY), Bitmap.font.stringWidth(name) + 10, Bitmap.font.stringHeight() + 10, 0.8f);
	}

	@Override
	public void paint(PolygonSpriteBatch polyspriteBatch, float a) {

	}

	@Override
	public void paint3D(ModelBatch modelBatch) {

	}

	@Override
	public void paintGUI( PolygonSpriteBatch polyspriteBatch )
	{
		// On non-Android platforms the whole overlay, Debug button included, is hidden while the
		// entity editor controls are shown.
		if ( !PlatformService.isAndroid() && DebugEntityEditor.controlShown ) return;
		if ( !DebugConfigView.showConfig )
		{
			debugBtn.paint( polyspriteBatch );
			return;
		}

		// Dims the whole screen with black at alpha 100 of 255 before drawing the panel.
		Bitmap.fillColor( polyspriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 100 );
		Bitmap.fillColor( polyspriteBatch, 0, topLineY, GameManager.screenWidth, 2, 255,255,0,255 );
		Bitmap.fillColor( polyspriteBatch, 0, bottomLineY, GameManager.screenWidth, 2, 255,255,0,255 );

		closeButton.paint( polyspriteBatch );
		runGCButton.paint( polyspriteBatch );

		paintPage( polyspriteBatch );

		selectAllBtn.paint( polyspriteBatch );
		clearAllBtn.paint( polyspriteBatch );
		// Code text is centred on 20% of the width and 5% of the height, in the row with Clear
		// All, Select All and Enter Code.
		Bitmap.drawString( polyspriteBatch, "Code: " + codeStr, GameManager.screenWidth * 0.2f - (Bitmap.font.stringWidth("Code: " + codeStr) ) / 2, GameManager.screenHeight * 0.05f - Bitmap.font.stringHeight()/2 );
		enterCodeBtn.paint( polyspriteBatch );
	}

	private void paintPage( PolygonSpriteBatch polyspriteBatch ){
		for (int i = 0; i < buttons.size(); i++){
			buttons.elementAt(i).paint( polyspriteBatch );
		}
	}

	public void update()
	{

	}

	@Override
	public void keyPressed(int keyCode, int modifier) {

	}

	@Override
	public void keyReleased(int keyCode, int modifier) {

	}

	@Override
	public void keyRepeated(int keyCode, int modifier) {

	}

	@Override
	public void pointerPressed( int id, int x, int y )
	{
		// A press only opens the panel; everything else waits for pointerReleased. Opening
		// re-applies and saves every toggle state at once.
		if(PlatformService.isDestop() && DebugEntityEditor.controlShown) return;
		if ( !DebugConfigView.showConfig && debugBtn.containsPoint(x, y)){
			DebugConfigView.showConfig = true;
			checkButtonStateAndActivateDebugs();
		}
	}

	@Override
	public void pointerReleased( int id, int x, int y )
	{
		// Releases are ignored while the panel is closed. Close returns before any other button is
		// tested.
		if (!DebugConfigView.showConfig) return;

		if (closeButton.containsPoint( x, y )) {
			DebugConfigView.showConfig = false;
			return;
		}

		// Run GC is tested before the entity editor check below, so it still works while the
		// editor is shown. It does not return, so the same release is tested against the remaining
		// buttons.
		if ( runGCButton.containsPoint( x, y ) ){
			System.gc();
		}

		if ( PlatformService.isDestop() && DebugEntityEditor.controlShown )
		{
			return;//If Entity Editor debug window is open then this window must not receive inputs
		}

		// Every toggle containing the point flips. After each flip all states are re-applied and
		// the code is rebuilt.
		for (int i = 0; i < buttons.size(); i++){
			if ( buttons.elementAt(i).containsPoint( x, y ) ) {
				buttons.elementAt(i).toggle();
				checkButtonStateAndActivateDebugs();
				refreshCodeString();
			}
		}

		// Select All wins over Clear All on a single release.
		if ( selectAllBtn.containsPoint( x, y ) )
		{
			selectAll();
			checkButtonStateAndActivateDebugs();
			refreshCodeString();
		}
		else if ( clearAllBtn.containsPoint( x, y ) )
		{
			clearAll();
			checkButtonStateAndActivateDebugs();
			refreshCodeString();
		}

		if ( enterCodeBtn.containsPoint( x, y ) )
		{
			// Request code 123 links this prompt to userInputReceived, where the reply arrives
			// later.
			PlatformService.getUserInput(123, "Enter Code");
		}
	}

	/**
	 * Only sets states; callers then push them to Debug and rebuild the code.
	 */
	private void selectAll(){
		for ( int i = 0; i < buttons.size(); i++ )
		{
			buttons.elementAt( i ).stateIndex = 1;
		}
	}

	/**
	 * Turns every toggle off except the one labelled Top Level Debug (9), which keeps its state.
	 */
	private void clearAll()
	{
		for ( int i = 0; i < buttons.size(); i++ )
		{
			GUIObject o = buttons.elementAt( i );
			if ( o.strName.equals( "Top Level Debug (9)" ) )
			{
				continue;
			}
			else
			{
				o.stateIndex = 0;
			}
		}
	}

	@Override
	public void userInputReceived( int requestCodex, String data ) 
	{
		// Replies for other request codes are ignored, as are null or empty text; anything else is
		// trimmed and applied.
		if ( requestCodex == 123)
		{
			if ( data != null && !data.equals("") )
			{
				applyCode( data.trim() );
			}
		}
	}

	/**
	 * Packs the states as bits behind a leading sentinel 1, so leading zeros survive hex
	 * formatting. bits[0] is the top bit, worth 2^28 with 28 buttons. All toggles off gives
	 * 0x10000000, shown as "10000000"; only the first on adds 2^27, giving "18000000".
	 */
	private String generateCode(){
		int[] bits = new int[ buttons.size() + 1 ];

		bits[0] = 1;
		for (int i = 0; i < buttons.size(); i++){
			GUIObject obj = buttons.elementAt(i);
			bits[ i + 1 ] = obj.stateIndex;
		}

		long code = 0;
		// Math.pow returns a double, and the compound += converts each sum back to long, which is
		// exact for these powers of two.
		for(int i = bits.length - 1, j = 0; i >= 0; i--, j++)
			code += bits[ i ] *  Math.pow( 2, j );

		return Long.toHexString( code );
	}

	/**
	 * Reverses generateCode: bin's first character is the sentinel and is skipped, and character i
	 * sets button i - 1. "18000000" gives "11" followed by 27 zeros, turning button 0 on and the
	 * rest off. A short code such as "5" ("101") sets button 0 off and button 1 on and leaves the
	 * others unchanged.
	 */
	private void applyCode( String data )
	{
		String bin;
		try {
			// Parsed as an int, so a code round-trips only while its sentinel bit stays below
			// 2^31. Text that isn't hex, or exceeds the int range, throws and is ignored without
			// changing anything.
			bin = Integer.toBinaryString( Integer.parseInt( data, 16 ) );
		} catch ( NumberFormatException e ) {
			return;
		}
		// The limit of buttons.size() stops extra digits from indexing past the list.
		for ( int i = 1; i < bin.length() && i <= buttons.size(); i++ )
		{
			char ch = bin.charAt( i );
			buttons.elementAt( i -1 ).stateIndex = Integer.parseInt("" + ch);
		}

		checkButtonStateAndActivateDebugs();
		refreshCodeString();
	}

	private void refreshCodeString(){
		codeStr = generateCode();
	}

	@Override
	public void pointerDragged( int id, int x, int y )
	{

	}

	@Override
	public void handleSwipe(int angle, int distance) {

	}

	/**
	 * Writes every toggle's state, not just the changed one, to the live Debug flags and to
	 * storage.
	 */
	public void checkButtonStateAndActivateDebugs(){
		for (int i = 0; i < buttons.size(); i++){
			GUIObject o = buttons.elementAt(i);
			boolean state = o.stateIndex == 1 ? true:false;
			Debug.toggleDebugActivation(o.strName, state);
			Debug.saveDebugStateInStorage( o.strName,  state);
		}
	}

	@Override
	public void onActivate(String dataFromPrevView) {

	}

	@Override
	public void onDeactivate(String dataFromNewView) {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void userSelectionReceived(int i, int i1, String[] strings) {

	}

	@Override
	public void onBackKey() {
	}

}
