/*
 * Creates the app's analytics object and repositories once and hands them out through the
 * application object. The Firebase repositories are built directly, while analytics and the
 * reminder repository take the context given to the constructor. get and from both reach the one
 * instance held by CardioJournalApplication.
 */
package di

import android.content.Context
import androidx.fragment.app.Fragment
import app.analytics.Analytics
import app.analytics.FirebaseMeasurementRepository
import app.analytics.FirebaseMedicationRepository
import app.analytics.FirebasePatientFormRepository
import app.analytics.FirebasePillRepository
import com.ixbebex.cardiojournal.CardioJournalApplication
import repositories.MeasurementRepository
import repositories.MedicationRepository
import repositories.PatientFormRepository
import repositories.PillRepository
import repositories.ReminderRepository

/** The app's single set of repositories and analytics, made once by the application. */
class AppContainer(context: Context) {
    val analytics = Analytics(context)
    val measurementRepository: MeasurementRepository = FirebaseMeasurementRepository()
    val pillRepository: PillRepository = FirebasePillRepository()
    /**
     * Depends on pillRepository, so that property must stay declared above this one. Kotlin
     * initialises properties in order, and the dependency would otherwise still be null here.
     */
    val medicationRepository: MedicationRepository = FirebaseMedicationRepository(pillRepository)
    val patientFormRepository: PatientFormRepository = FirebasePatientFormRepository()
    val reminderRepository = ReminderRepository(context)

    companion object {
        // Casts the application context, so this only works when the app runs as
        // CardioJournalApplication.
        @JvmStatic
        fun get(context: Context): AppContainer = (context.applicationContext as CardioJournalApplication).container

        // requireContext throws when the fragment is not attached.
        @JvmStatic
        fun from(fragment: Fragment): AppContainer = get(fragment.requireContext())
    }
}
