/*
 * Contracts for the measurement, medication, patient-form and pill stores that AppContainer hands
 * out. Each store offers an RxJava Observable of its contents next to its save or add and delete
 * or remove calls.
 */
package repositories

import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import com.ixbebex.cardiojournal.core.domain.entities.Medication
import com.ixbebex.cardiojournal.core.domain.entities.PatientForm
import io.reactivex.Observable

interface MeasurementRepository {
    /**
     * Emits whole lists of measurements rather than single items.
     */
    fun observeMeasurements(): Observable<List<Measurement>>
    fun deleteMeasurement(measurement: Measurement)
    fun saveMeasurement(measurement: Measurement)
}

interface MedicationRepository {
    fun observeMedications(): Observable<List<Medication>>
    fun saveMedication(medication: Medication)
    fun deleteMedication(medication: Medication)
}

interface PatientFormRepository {
    /**
     * The patient form is observed as a single value, not a list.
     */
    fun observePatientForm(): Observable<PatientForm>
    fun savePatientForm(form: PatientForm)
}

/** The names of the user's pills, counted by the medications that name them. */
interface PillRepository {
    fun addPill(name: String)
    fun removePill(name: String)
    /**
     * Emits lists of names, alongside addPill and removePill, which take the bare name.
     */
    fun observePillNames(): Observable<List<String>>
}
