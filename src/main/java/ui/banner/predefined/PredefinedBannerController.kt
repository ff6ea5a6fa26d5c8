/*
 * Builds and drives the consent banner shown inside a dialog: the constructor creates the
 * container view, its enter/exit transition and the dialog, then starts the enter animation.
 * Callers then fill the container through showFirstLayer or showSecondLayer, each of which builds
 * a fresh view model that shares one toggle mediator, the consent manager and the coordinator.
 * dismiss runs the exit transition and then tears everything down, nulling the view, transition,
 * dialog and mediator, so no layer can be shown afterwards. The status bar color captured at
 * construction is put back on dismiss.
 */
package ui.banner.predefined

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.usercentrics.sdk.BannerSettings
import com.usercentrics.sdk.LegalLinksSettings
import com.usercentrics.sdk.PredefinedUIAlertDialogFactory
import com.usercentrics.sdk.UsercentricsLayout
import com.usercentrics.sdk.toUserResponse
import com.usercentrics.sdk.ui.PredefinedUIHolder
import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.banner.SecondLayerInitialState
import com.usercentrics.sdk.ui.banner.UCBannerContainerView
import com.usercentrics.sdk.ui.banner.UCBannerCoordinator
import com.usercentrics.sdk.ui.banner.UCBannerTransition
import com.usercentrics.sdk.ui.banner.UCBannerTransitionImpl
import com.usercentrics.sdk.ui.extensions.themed
import com.usercentrics.sdk.ui.firstLayer.UCFirstLayerViewModelImpl
import com.usercentrics.sdk.ui.secondLayer.UCSecondLayerViewModelImpl
import com.usercentrics.sdk.ui.theme.UCThemeData
import com.usercentrics.sdk.ui.toggle.PredefinedUIToggleMediator
import com.usercentrics.sdk.ui.toggle.PredefinedUIToggleMediatorImpl
import kotlin.Lazy
import kotlin.lazy

internal class PredefinedBannerController(
    private val context: Context,
    private val theme: UCThemeData,
    private val bannerSettings: BannerSettings?,
    statusBarColor: Int?,
    animateIn: Boolean,
    private val coordinator: UCBannerCoordinator,
    private val uiHolder: PredefinedUIHolder
) {

    // Status bar color of the host activity before the banner was shown
    private val initialStatusBarColor: Int? = (context as? Activity)?.window?.statusBarColor
    private val themedContext: Context = context.themed()
    private val legalLinksLazy: Lazy<LegalLinksSettings> = lazy { bannerSettings?.generalStyleSettings?.links ?: LegalLinksSettings.BOTH }
    /**
     * Shared by both layers' view models so toggle state carries over between them; it is set to
     * null on teardown, after which the non-null assertions in the show methods throw.
     */
    private var toggleMediator: PredefinedUIToggleMediator? = PredefinedUIToggleMediatorImpl()

    private var transition: UCBannerTransition?
    private var containerView: UCBannerContainerView?
    private var dialog: AlertDialog?

    private val tabletCheck: Lazy<Boolean> = lazy {
        isLandscape() || isLargeScreen()
    }

    init {
        // Starts invisible; its showing is left to the transition created next, which receives
        // this view.
        val bannerContainerView = UCBannerContainerView(context, theme, themedContext).apply {
            id = R.id.ucBannerContainer
            visibility = View.INVISIBLE
        }
        transition = UCBannerTransitionImpl(bannerContainerView.context, theme, statusBarColor, bannerContainerView, animateIn)
        containerView = bannerContainerView

        // When the back button is disabled the dialog is created non-cancelable, so the system
        // back key cannot close the banner.
        val hideBackButton = bannerSettings?.generalStyleSettings?.disableSystemBackButton == true

        dialog = PredefinedUIAlertDialogFactory.create(
            themedContext = themedContext,
            rootView = transition!!.getRootView(),
            cancelable = !hideBackButton,
            androidTransparentStatusBar = bannerSettings?.generalStyleSettings?.statusBarColor != null,
            androidWindowFullscreen = bannerSettings?.generalStyleSettings?.windowFullscreen ?: false
        ) {
            // Callback passed to the dialog factory; it closes the consent manager and hands the
            // resulting state, as a user response, to the coordinator.
            uiHolder.consentManager.close().also {
                coordinator.finishCMP(it.toUserResponse())
            }
        }
        transition?.enter()
    }

    fun dismiss() {
        containerView?.cancelLogoDownload()
        // With a live transition the teardown runs as its exit callback; if the transition is
        // already null the dialog is torn down at once.
        transition?.exit(::dismissDialogEffectively) ?: dismissDialogEffectively()
        // Runs right away, without waiting for the exit animation to finish.
        applyStatusBarColor()
    }

    private fun dismissDialogEffectively() {
        // The mediator is torn down before the dialog is dismissed and all references are dropped,
        // so a second dismiss finds only nulls and does nothing.
        toggleMediator?.tearDown()
        dialog?.dismiss()
        containerView = null
        transition = null
        dialog = null
        toggleMediator = null
    }

    private fun isTablet() = tabletCheck.value

    private fun getLegalLinks() = legalLinksLazy.value

    private fun isLandscape(): Boolean {
        val orientation = context.resources.configuration.orientation
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    private fun isLargeScreen(): Boolean {
        // Infix and binds tighter than the comparison, so the masked size class is compared: with
        // the size mask 0x0F, a large (3) or extra-large (4) layout passes, while normal (2) does
        // not.
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    // Restores the activity's original status bar color if the banner changed it
    private fun applyStatusBarColor() {
        // Only restores when a status bar color was configured, since only then did the banner
        // change it; without an activity window or a captured color nothing happens.
        bannerSettings?.generalStyleSettings?.statusBarColor?.let {
            val window = (context as? Activity)?.window ?: return
            initialStatusBarColor?.let { color -> window.statusBarColor = color }
        }
    }

    /**
     * Must be called before dismiss has finished, because toggleMediator is asserted non-null.
     */
    fun showFirstLayer(layout: UsercentricsLayout) {
        val firstLayerViewModel = UCFirstLayerViewModelImpl(
            layout = layout,
            settings = uiHolder.data.settings.firstLayerV2,
            consentManager = uiHolder.consentManager,
            buttonLabels = uiHolder.data.settings.internationalizationLabels.firstLayerButtonLabels,
            theme = theme,
            bannerLogo = bannerSettings?.generalStyleSettings?.logo,
            firstLayerStyleSettings = bannerSettings?.firstLayerStyleSettings,
            legalLinks = getLegalLinks(),
            coordinator = coordinator,
            toggleMediator = toggleMediator!!,
            isTablet = isTablet(),
            ariaLabels = uiHolder.data.settings.internationalizationLabels.ariaLabels,
            statusBarColor = bannerSettings?.generalStyleSettings?.statusBarColor
        )
        // Does nothing once the container has been cleared by teardown.
        containerView?.showFirstLayer(
            firstLayerViewModel,
            layout,
            bannerSettings?.firstLayerStyleSettings?.backgroundColor,
            bannerSettings?.firstLayerStyleSettings?.cornerRadius
        )
    }

    fun showSecondLayer(initialState: SecondLayerInitialState) {
        val secondLayerViewModel = UCSecondLayerViewModelImpl(
            context = context,
            toggleMediator = toggleMediator!!,
            consentManager = uiHolder.consentManager,
            viewHandlers = uiHolder.viewHandlers,
            secondLayerSettings = uiHolder.data.settings.secondLayerV2,
            controllerId = uiHolder.data.controllerId,
            secondLayerStyleSettings = bannerSettings?.secondLayerStyleSettings,
            initialState = initialState,
            logo = bannerSettings?.generalStyleSettings?.logo,
            internationalizationLabels = uiHolder.data.settings.internationalizationLabels,
            theme = theme,
            isTablet = isTablet(),
            coordinator = coordinator,
            legalLinks = getLegalLinks(),
            statusBarColor = bannerSettings?.generalStyleSettings?.statusBarColor
        )
        // Like the first layer, this view model reuses the shared mediator and the lazily fixed
        // tablet and legal-link values.
        containerView?.showSecondLayer(secondLayerViewModel)
    }

}
