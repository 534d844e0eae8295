package api;

/**
 * Book packet (bundle) service, bound by GuiceModule. The first commit calls none of its
 * members, so it adds nothing to BaseApi.
 */
public class BookPacketService extends BaseApi {

    public BookPacketService() {
    }
}
