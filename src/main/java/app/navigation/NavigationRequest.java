/*
 * Carries one navigation attempt from NavigationManager to the page being left and back again. A
 * static factory sets the mode, and the outcome starts as ContinueNavigation. The current page
 * receives the request through runCommand and may call cancel, proceed or a task method, and the
 * manager then reads the outcome. On RunTaskBeforeContinuing the request goes to the activity, and
 * the move later finishes through handleNavigationRequest, which switches on the mode and shows
 * either the destination or the stored page.
 */
package app.navigation;

import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.sdk.tasks.NovoTask;

/**
 * A request to perform navigation from one page to another.
 *
 * After cancelling or proceeding, the outcome indicates the next implied action; continue with the request, cancel it, or
 * perform a task before continuing with the request.
 */
public class NavigationRequest {
	public enum NavigationMode {
		PushFromHome,
		PushFromCurrent,
		DismissCurrent,
		DismissToHome
	}

	public enum NavigationOutcome {
		ContinueNavigation,
		CancelNavigation,
		RunTaskBeforeContinuing
	}

	private NavigationMode mode;
	private NavigationOutcome outcome;
	private ApplicationPage sourcePage;
	private PageConfig destination;

	private NovoTask task;
	private int resultCode;
	private int requestCode;
	private boolean taskFlag;

	/**
	 * The first argument is not stored: the sourcePage field takes replacePage, so getSourcePage
	 * returns the page to push and is null for dismiss and pushDestination requests. Starting with
	 * ContinueNavigation means a page that ignores the request lets navigation go ahead.
	 */
	private NavigationRequest(ApplicationPage sourcePage, NavigationMode mode, PageConfig destination, ApplicationPage replacePage){
		this.mode        = mode;
		this.destination = destination;
		this.sourcePage  = replacePage;
		this.outcome     = NavigationOutcome.ContinueNavigation;

		this.task = null;
	}

	/**
	 *  Creates a navigation request to dismiss the source page.
	 */
	public static NavigationRequest dismissCurrent(ApplicationPage source) {
		return new NavigationRequest(source, NavigationMode.DismissCurrent, null, null);
	}

	public static NavigationRequest dismissToHome(ApplicationPage source) {
		return new NavigationRequest(source, NavigationMode.DismissToHome, null, null);
	}

	public static NavigationRequest pushFromCurrent(ApplicationPage sourcePage, ApplicationPage pushPage) {
		return new NavigationRequest(sourcePage, NavigationMode.PushFromCurrent, null, pushPage);
	}

	/**
	 * This uses PushFromHome with a PageConfig and no page, so handleNavigationRequest calls
	 * showPage with the destination instead of pushing a page.
	 */
	public static NavigationRequest pushDestination(ApplicationPage sourcePage, PageConfig pushPage) {
		return new NavigationRequest(sourcePage, NavigationMode.PushFromHome, pushPage, null);
	}

	public static NavigationRequest pushFromHome(ApplicationPage sourcePage, ApplicationPage pushPage) {
		return new NavigationRequest(sourcePage, NavigationMode.PushFromHome, null, pushPage);
	}

	/**
	 * Each call overwrites the outcome, so the last call wins. A proceed after configureTask
	 * returns to ContinueNavigation, but the task fields stay set.
	 */
	public void cancel() {
		this.outcome = NavigationOutcome.CancelNavigation;
	}

	public void proceed() {
		this.outcome = NavigationOutcome.ContinueNavigation;
	}

	// Outcome
	public NavigationOutcome getOutcome() {
		return outcome;
	}

	// Destination
	public PageConfig getDestination() {
		return destination;
	}

	public ApplicationPage getSourcePage() {
		return sourcePage;
	}

	public NavigationMode getMode() {
		return mode;
	}

	// Task
	public int getResultCode() {
		return resultCode;
	}

	public int getRequestCode() {
		return requestCode;
	}
	public NovoTask getTask() {
		return task;
	}

	/**
	 * Both codes become -1 here, and runTaskWithCode leaves only the result code at -1.
	 */
	public void runTask(NovoTask task, boolean modalTaskFlag) {
		configureTask(task, modalTaskFlag, -1, -1);
	}

	public void runTaskWithCode(NovoTask task, boolean modalTaskFlag, int requestCode) {
		configureTask(task, modalTaskFlag, requestCode, -1);
	}

	/**
	 * Sets the outcome to RunTaskBeforeContinuing, which makes NavigationManager pass this request
	 * to the activity instead of navigating now.
	 */
	public void configureTask(NovoTask task, boolean modalTaskFlag, int requestCode, int resultCode) {
		this.outcome     = NavigationOutcome.RunTaskBeforeContinuing;

		this.task        = task;
		this.taskFlag    = modalTaskFlag;
		this.requestCode = requestCode;
		this.resultCode = resultCode;
	}

	public boolean isTaskFlag() {
		return taskFlag;
	}
}
