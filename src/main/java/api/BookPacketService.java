package api;

/**
 * Book packet (bundle) service, bound by GuiceModule. Nothing calls a member of its own, so it
 * adds nothing to BaseApi.
 */
public class BookPacketService extends BaseApi {

    public BookPacketService() {
    }
}
