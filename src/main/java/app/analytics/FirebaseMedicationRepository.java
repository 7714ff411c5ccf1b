/*
 * Keeps the signed-in user's medications from the Firebase Realtime Database node
 * users/<uid>/medication as a live list in an RxJava BehaviorSubject. The callback registered with
 * AuthRepository runs reloadMedications. For a signed-in user it swaps in a new subject, moves the
 * one shared listener to that user's node and completes the old subject; otherwise it completes
 * the current subject. The listener publishes a rebuilt list on every change. Saves and deletes
 * write to the watched node and also pass the medication's name to pillRepo.
 */
package app.analytics;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixbebex.cardiojournal.core.domain.entities.Medication;
import com.ixbebex.cardiojournal.core.domain.entities.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.Observable;
import kotlin.Unit;
import repositories.MedicationRepository;
import repositories.PillRepository;

import io.reactivex.subjects.BehaviorSubject;

public final class FirebaseMedicationRepository implements MedicationRepository {

    /**
     * Replaced on each signed-in reload, so a subscriber stays on the subject it got from
     * observeMedications and sees it complete when the user changes.
     */
    private BehaviorSubject<List<Medication>> subject = BehaviorSubject.create();
    /**
     * Told about each medication saved or deleted through this class, by name; changes that arrive
     * only through the listener do not reach it.
     */
    private final PillRepository pillRepo;
    private DatabaseReference tableRef;

    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            ArrayList<Medication> list = new ArrayList<>();

            for (DataSnapshot medicationSnapshot : dataSnapshot.getChildren()) {
                // Children that deserialize to null are skipped, so the list can be shorter than
                // the child count.
                Medication medication = medicationSnapshot.getValue(Medication.class);

                if (medication == null)
                    continue;

                // Copying the child key onto the entity lets saveMedication and deleteMedication
                // address the same child later.
                medication.setFirebaseKey(Objects.requireNonNull(medicationSnapshot.getKey()));
                list.add(medication);
            }

            // The listener stays attached after sign-out completes the subject, and this check
            // drops its later events.
            if (!subject.hasComplete())
                subject.onNext(list);
        }

        @Override
        public void onCancelled(DatabaseError error) {
            if (!subject.hasComplete())
                subject.onError(error.toException());
        }
    };

    public FirebaseMedicationRepository(PillRepository pillsRep) {
        pillRepo = pillsRep;

        // Returning Unit.INSTANCE satisfies the Kotlin function type the auth listener expects.
        AuthRepository.INSTANCE.addAuthListener(() -> {
            reloadMedications();
            return Unit.INSTANCE;
        });
    }

    private DatabaseReference buildTableReference() {
        User user = AuthRepository.INSTANCE.getCurrentUser();

        if (user == null)
            throw new RuntimeException("AuthManager.currentUser is null");
        if (kotlin.text.StringsKt.isBlank(user.getUid()))
            throw new RuntimeException("user.uid.isNotBlank() is false");

        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();

        final String uid = user.getUid();
        final String usersDbName = "users";
        final String medicationDbName = "medication";
        return dbRef.child(usersDbName).child(uid).child(medicationDbName);
    }

    // Starts a fresh subject for the signed-in user and completes the previous one
    private void reloadMedications() {
        if (AuthRepository.INSTANCE.isSignedIn()) {
            BehaviorSubject<List<Medication>> oldSubject = subject;

            try {
                subject = BehaviorSubject.create();

                // The previous user's node stops reporting into the new subject.
                if (tableRef != null)
                    tableRef.removeEventListener(listener);
                tableRef = buildTableReference();
                tableRef.addValueEventListener(listener);

                // The old subject gets onComplete() only after the new listener is attached.
                oldSubject.onComplete();
            } catch (Exception ex) {
                // If building or attaching the reference fails, both subjects get the error, so
                // old and new subscribers alike terminate.
                oldSubject.onError(ex);
                subject.onError(ex);
            }
        } else {
            // Sign-out only completes the current subject; tableRef and the listener stay as they
            // are.
            subject.onComplete();
        }
    }

    @Override
    public Observable<List<Medication>> observeMedications() {
        return subject;
    }

    /**
     * tableRef is null until the first signed-in reload; for a non-empty key such as "abc",
     * setValue replaces the whole child users/<uid>/medication/abc.
     */
    @Override
    public void saveMedication(Medication medication) {
        // An empty key means the medication is new and gets a generated child
        ((medication.getFirebaseKey().length() == 0)
                ? tableRef.push()
                : tableRef.child(medication.getFirebaseKey())
        ).setValue(medication);

        // Runs on every save, including a re-save of an existing medication, so addPill is called
        // again for the same name.
        pillRepo.addPill(medication.getName());
    }

    @Override
    public void deleteMedication(Medication medication) {
        tableRef.child(medication.getFirebaseKey()).removeValue();

        // The database entry is removed by firebase key, but pillRepo is updated by the
        // medication's name.
        pillRepo.removePill(medication.getName());
    }
}
