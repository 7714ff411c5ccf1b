/*
 * Keeps the signed-in user's measurements from the Firebase Realtime Database node
 * users/<uid>/measurements as a live list in an RxJava BehaviorSubject. The callback registered
 * with AuthRepository runs reloadMeasurements. For a signed-in user it swaps in a new subject,
 * moves the one shared listener to that user's node and completes the old subject; otherwise it
 * completes the current subject. The listener publishes a rebuilt list on every data change, and
 * saves and deletes write to the watched node, so their effects return as a new list.
 */
package app.analytics;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixbebex.cardiojournal.core.domain.entities.Measurement;
import com.ixbebex.cardiojournal.core.domain.entities.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.Observable;
import kotlin.Unit;
import repositories.MeasurementRepository;
import io.reactivex.subjects.BehaviorSubject;

public final class FirebaseMeasurementRepository implements MeasurementRepository {
    /**
     * Replaced on each signed-in reload, so a subscriber stays on the subject it got from
     * observeMeasurements and sees it complete when the user changes.
     */
    private BehaviorSubject<List<Measurement>> subject = BehaviorSubject.create();
    private DatabaseReference tableRef;

    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            ArrayList<Measurement> list = new ArrayList<>();

            for (DataSnapshot measurementSnapshot : dataSnapshot.getChildren()) {
                // Children that deserialize to null are skipped, so the list can be shorter than
                // the child count.
                Measurement measurement = measurementSnapshot.getValue(Measurement.class);

                if (measurement == null)
                    continue;

                // Copying the child key onto the entity lets saveMeasurement and deleteMeasurement
                // address the same child later.
                measurement.setFirebaseKey(Objects.requireNonNull(measurementSnapshot.getKey()));
                list.add(measurement);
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

    public FirebaseMeasurementRepository() {
        // Returning Unit.INSTANCE satisfies the Kotlin function type the auth listener expects.
        AuthRepository.INSTANCE.addAuthListener(() -> {
            reloadMeasurements();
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
        final String measurementsDbName = "measurements";
        return dbRef.child(usersDbName).child(uid).child(measurementsDbName);
    }

    // Starts a fresh subject for the signed-in user and completes the previous one
    private void reloadMeasurements() {
        if (AuthRepository.INSTANCE.isSignedIn()) {
            BehaviorSubject<List<Measurement>> oldSubject = subject;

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
    public Observable<List<Measurement>> observeMeasurements() {
        return subject;
    }

    @Override
    public void deleteMeasurement(Measurement measurement) {

        // tableRef is null until the first signed-in reload, so deletes and saves need a user to
        // have signed in first.
        tableRef.child(measurement.getFirebaseKey()).removeValue();
    }

    /**
     * For a non-empty key setValue replaces the whole child, e.g. key "abc" overwrites
     * users/<uid>/measurements/abc rather than adding an entry.
     */
    @Override
    public void saveMeasurement(Measurement measurement) {
        // An empty key means the measurement is new and gets a generated child
        ((measurement.getFirebaseKey().length() == 0)
                ? tableRef.push()
                : tableRef.child(measurement.getFirebaseKey())
        ).setValue(measurement);
    }
}
